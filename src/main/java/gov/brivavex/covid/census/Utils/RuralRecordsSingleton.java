package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.RuralRecordsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for the rural record list, created lazily by getInstance.
 */
public class RuralRecordsSingleton {
    private static RuralRecordsSingleton instance = null;
    /**
     * Starts as an empty list, so the getter returns a list rather than null until a setter call
     * passes null.
     */
    private List<RuralRecordsResponse.RuralRecordsResponseData> ruralRecordsResponseData = new ArrayList<>();

    private RuralRecordsSingleton() {
    }

    public static RuralRecordsSingleton getInstance() {
        if (instance == null) {
            instance = new RuralRecordsSingleton();
        }
        return instance;
    }


    /**
     * Keeps the caller's list itself, so later changes to that list show through the getter.
     */
    public void setRuralRecordsResponseData(List<RuralRecordsResponse.RuralRecordsResponseData> ruralRecordsResponseData) {
        this.ruralRecordsResponseData = ruralRecordsResponseData;
    }

    public List<RuralRecordsResponse.RuralRecordsResponseData> getRuralRecordsResponseData() {
        return ruralRecordsResponseData;
    }
}
