/*
 * Process-wide slot for one NewPhaseAddRecord. getInstance creates the holder on first use, the
 * setter stores a record, the getter hands it back, and setNull empties the slot.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.NewPhaseAddRecord;

public class NewPhaseAddRecordSingleton {
    private static NewPhaseAddRecordSingleton instance = null;
    private NewPhaseAddRecord newPhaseAddRecord = null;

    private NewPhaseAddRecordSingleton() {
    }

    /**
     * Lazily builds the single instance, and every call returns that same object.
     */
    public static NewPhaseAddRecordSingleton getInstance() {
        if (instance == null){
            instance = new NewPhaseAddRecordSingleton();
        }
        return instance;
    }

    /**
     * Leaves the getter returning null until the setter runs again.
     */
    public void setNull(){
        this.newPhaseAddRecord = null;
    }

    public void setNewPhaseAddRecord(NewPhaseAddRecord newPhaseAddRecord){
        this.newPhaseAddRecord = newPhaseAddRecord;

    }


    public NewPhaseAddRecord getNewPhaseAddRecord(){
        return this.newPhaseAddRecord;
    }
}
