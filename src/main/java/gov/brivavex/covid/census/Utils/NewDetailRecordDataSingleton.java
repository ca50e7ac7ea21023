/*
 * Keeps a single NewDetailRecordData for the whole process. The instance is made lazily on the
 * first getInstance call. Whatever was last passed to the setter stays readable by the getter
 * until setNull or another set replaces it.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.NewDetailRecord;

public class NewDetailRecordDataSingleton {
    private static NewDetailRecordDataSingleton instance = null;
    private NewDetailRecord.NewDetailRecordData newDetailRecordData = null;

    private NewDetailRecordDataSingleton() {
    }

    /**
     * The first call creates the object, and later calls return it.
     */
    public static NewDetailRecordDataSingleton getInstance() {
        if (instance == null) {
            instance = new NewDetailRecordDataSingleton();
        }
        return instance;
    }

    /**
     * The getter returns null from here until the next set.
     */
    public void setNull() {
        this.newDetailRecordData = null;
    }

    public void setNewDetailRecordData(NewDetailRecord.NewDetailRecordData newDetailRecordData) {
        this.newDetailRecordData = newDetailRecordData;

    }


    public NewDetailRecord.NewDetailRecordData getNewDetailRecordData() {
        return this.newDetailRecordData;
    }
}
