/*
 * Gson model holding the location of one record, identified by recordId, with field groups for
 * urban, semi-urban and rural regions. Its keys match the location keys of
 * SurveyorRecordsResponse.SurveyorRecords, so values can be copied across field for field. With
 * default Gson settings, null fields are left out when serialized, so only the fields that were
 * set appear in the JSON.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nothing here checks that only one region group is filled; setting urban and rural fields
 * together is accepted.
 */
public class UpdateRegionRecord {
    /**
     * Boxed, so it is null until set, and unboxing a null id throws NullPointerException.
     */
    @SerializedName("record_id")
    @Expose
    private Integer recordId;
    /**
     * District is shared by all three region groups, unlike the fields below it.
     */
    @SerializedName("district")
    @Expose
    private String district;

    // Urban
    @SerializedName("municipal_corporation")
    @Expose
    private String municipalCorporation;
    @SerializedName("ward")
    @Expose
    private String ward;

    // Semi-Urban
    @SerializedName("municipal_council")
    @Expose
    private String municipalCouncil;

    // Rural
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

    public Integer getRecordId() {
        return recordId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getMunicipalCorporation() {
        return municipalCorporation;
    }

    public void setMunicipalCorporation(String municipalCorporation) {
        this.municipalCorporation = municipalCorporation;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getMunicipalCouncil() {
        return municipalCouncil;
    }

    public void setMunicipalCouncil(String municipalCouncil) {
        this.municipalCouncil = municipalCouncil;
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
