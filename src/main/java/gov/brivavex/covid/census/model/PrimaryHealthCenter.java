/*
 * Binds a health centre's id and name to JSON for Gson; the name's key is the mixed-case
 * "PHC_name", which must match the payload exactly.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrimaryHealthCenter {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("PHC_name")
    @Expose
    private String pHCName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPHCName() {
        return pHCName;
    }

    public void setPHCName(String pHCName) {
        this.pHCName = pHCName;
    }
}
