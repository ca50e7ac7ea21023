/*
 * Process-wide holder for the semi-urban record list, made on first getInstance call.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.SemiUrbanRecordsResponse;

import java.util.ArrayList;
import java.util.List;

public class SemiUrbanRecordsSingleton {

    private static SemiUrbanRecordsSingleton instance = null;
    /**
     * Empty list at first, so callers can iterate before any data is set.
     */
    private List<SemiUrbanRecordsResponse.SemiUrbanRecordsData> semiUrbanRecordsData = new ArrayList<>();

    private SemiUrbanRecordsSingleton() {
    }

    public static SemiUrbanRecordsSingleton getInstance() {
        if (instance == null) {
            instance = new SemiUrbanRecordsSingleton();
        }
        return instance;
    }

    /**
     * Stores the passed list reference itself, so later edits by the caller show through the
     * getter.
     */
    public void setSemiUrbanRecordsData(List<SemiUrbanRecordsResponse.SemiUrbanRecordsData> semiUrbanRecordsData) {
        this.semiUrbanRecordsData = semiUrbanRecordsData;
    }

    public List<SemiUrbanRecordsResponse.SemiUrbanRecordsData> getSemiUrbanRecordsData() {
        return semiUrbanRecordsData;
    }
}
