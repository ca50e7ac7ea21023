package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply with the number of records already stored for the user; the next house key uses it plus one.
 */
public class RecentCountResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("total_count")
    @Expose
    private Integer totalCount;

    public String getStatus() {
        return status;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

}
