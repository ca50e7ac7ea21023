package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body with district, municipal corporation and ward. Under Gson's default null handling,
 * an unset field is left out of the JSON entirely.
 */
public class UrbanRecordsRequestBody {
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("municipal_corporation")
    @Expose
    private String municipalCorporation;
    @SerializedName("ward")
    @Expose
    private String ward;

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setMunicipalCorporation(String municipalCorporation) {
        this.municipalCorporation = municipalCorporation;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

}
