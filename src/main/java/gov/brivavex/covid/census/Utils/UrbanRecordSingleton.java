/*
 * Process-wide holder for the urban record list, created lazily on the first getInstance call.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.UrbanRecordsResponse;

import java.util.ArrayList;
import java.util.List;

public class UrbanRecordSingleton {

    private static UrbanRecordSingleton instance = null;
    /**
     * Initialised empty, so the getter returns a list until a setter call passes null.
     */
    private List<UrbanRecordsResponse.UrbanRecordsData> urbanRecordsData = new ArrayList<>();

    private UrbanRecordSingleton() {
    }

    public static UrbanRecordSingleton getInstance() {
        if (instance == null) {
            instance = new UrbanRecordSingleton();
        }
        return instance;
    }

    /**
     * Replaces the held list with the caller's own list object rather than a copy.
     */
    public void setUrbanRecordsData(List<UrbanRecordsResponse.UrbanRecordsData> urbanRecordsData) {
        this.urbanRecordsData = urbanRecordsData;
    }

    public List<UrbanRecordsResponse.UrbanRecordsData> getUrbanRecordsData() {
        return urbanRecordsData;
    }
}
