/*
 * Holds one DetailRecordResponseData for the whole process, so one part of the app can store it
 * with the setter and another can read it with the getter. The instance is made lazily on the
 * first getInstance call.
 */
package gov.brivavex.covid.census.Utils;

import gov.brivavex.covid.census.model.DetailRecordResponse;

public class DetailRecordResponseDataSingleton {
    private static  DetailRecordResponseDataSingleton instance = null;
    private DetailRecordResponse.DetailRecordResponseData detailRecordResponseData = null;

    private DetailRecordResponseDataSingleton() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static  DetailRecordResponseDataSingleton getInstance() {
        if (instance == null){
            instance = new DetailRecordResponseDataSingleton();
        }
        return instance;
    }

    /**
     * After this, the getter returns null until a new record is set.
     */
    public void setNull(){
        this.detailRecordResponseData = null;
    }

    public void setDetailRecordResponseData(DetailRecordResponse.DetailRecordResponseData detailRecordResponseData){
        this.detailRecordResponseData = detailRecordResponseData;

    }


    public DetailRecordResponse.DetailRecordResponseData getDetailRecordResponseData(){
        return this.detailRecordResponseData;
    }

}
