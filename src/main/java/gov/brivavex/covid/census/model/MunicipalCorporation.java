/*
 * Maps one JSON object with an integer "id" and a "municipal_corporation_name" string; each field
 * is left null when its key is absent.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MunicipalCorporation {

    /**
     * Boxed Integer, so a missing id reads as null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("municipal_corporation_name")
    @Expose
    private String municipalCorporationName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMunicipalCorporationName() {
        return municipalCorporationName;
    }

    public void setMunicipalCorporationName(String municipalCorporationName) {
        this.municipalCorporationName = municipalCorporationName;
    }
}
