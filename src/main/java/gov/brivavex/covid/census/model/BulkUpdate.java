package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Same place fields as UpdateRegionRecord, without a record id. Nothing here enforces which group
 * is filled. With Gson's default settings, null fields are omitted from the JSON.
 */
public class BulkUpdate {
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

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setMunicipalCorporation(String municipalCorporation) {
        this.municipalCorporation = municipalCorporation;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public void setMunicipalCouncil(String municipalCouncil) {
        this.municipalCouncil = municipalCouncil;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public void setPhc(String phc) {
        this.phc = phc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setVillage(String village) {
        this.village = village;
    }

}
