/*
 * Collects the district, taluka, phc, sc and village filters as a JSON body for Gson. Any field
 * left unset stays null, and by default Gson leaves null fields out of the JSON it writes.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RuralRecordsRequestBody {
    /**
     * All five fields are independent Strings; nothing here requires a taluka to belong to the
     * given district or any field to be set.
     */
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("taluka")
    @Expose
    private String taluka;
    @SerializedName("phc")
    @Expose
    private String phc;
    @SerializedName("sc")
    @Expose
    private String sc;
    @SerializedName("village")
    @Expose
    private String village;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getPhc() {
        return phc;
    }

    public void setPhc(String phc) {
        this.phc = phc;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

}
