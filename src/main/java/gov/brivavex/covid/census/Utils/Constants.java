/*
 * String keys shared across the app: online or offline mode, area kinds, first or second phase,
 * and the location data file name that GetLocationData reads.
 */
package gov.brivavex.covid.census.Utils;

public class Constants {
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String CORPORATION = "corporation";
    /**
     * Package-private, unlike the other keys, so only classes in this package can read it.
     */
    static final String COUNCIL = "council";
    public static final String DISTRICT = "district";
    public static final String WARD = "ward";
    public static final String OTHER_WARD = "otherward";
    public static final String FIRST = "first";
    public static final String SECOND = "second";
    /**
     * Not final, so an assignment anywhere changes which name GetLocationData looks for, both in
     * the data directory and among the assets.
     */
    public static String LOCATION_DATA_FILE_NAME = "LocationData.json";
}
