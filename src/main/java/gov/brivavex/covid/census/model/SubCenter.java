/*
 * Gson model pairing a numeric id with a name read from the JSON keys "id" and "SC_name"; both
 * fields stay null when their key is missing.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubCenter {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("SC_name")
    @Expose
    private String sCName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSCName() {
        return sCName;
    }

    public void setSCName(String sCName) {
        this.sCName = sCName;
    }

}
