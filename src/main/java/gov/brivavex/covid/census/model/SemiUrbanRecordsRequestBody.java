/*
 * Wraps a district and a municipal council as a two-field JSON body for Gson. Fields left unset
 * are null, which Gson's default writer omits, and neither value is checked here.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SemiUrbanRecordsRequestBody {
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("municipal_council")
    @Expose
    private String municipalCouncil;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getMunicipalCouncil() {
        return municipalCouncil;
    }

    public void setMunicipalCouncil(String municipalCouncil) {
        this.municipalCouncil = municipalCouncil;
    }

}
