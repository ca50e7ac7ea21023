/*
 * Process-wide slot for one NewPhaseUpdateRecord, shared through getInstance, which creates it on
 * first use. The record starts as null, the setter replaces it, and setNull clears it.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.NewPhaseUpdateRecord;

public class NewPhaseUpdateRecordSingleton {
    private static NewPhaseUpdateRecordSingleton instance = null;
    private NewPhaseUpdateRecord newPhaseUpdateRecord = null;

    private NewPhaseUpdateRecordSingleton() {
    }

    /**
     * Returns the one instance, creating it only when the static field is still null.
     */
    public static NewPhaseUpdateRecordSingleton getInstance() {
        if (instance == null){
            instance = new NewPhaseUpdateRecordSingleton();
        }
        return instance;
    }

    /**
     * Drops the stored record, so the getter yields null.
     */
    public void setNull(){
        this.newPhaseUpdateRecord = null;
    }

    public void setNewPhaseUpdateRecord(NewPhaseUpdateRecord newPhaseUpdateRecord){
        this.newPhaseUpdateRecord = newPhaseUpdateRecord;

    }


    public NewPhaseUpdateRecord getNewPhaseUpdateRecord(){
        return this.newPhaseUpdateRecord;
    }
}
