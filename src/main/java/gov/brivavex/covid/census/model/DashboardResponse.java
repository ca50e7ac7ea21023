package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for the dashboard counters; callers read the first element of data.
 */
public class DashboardResponse {
    @SerializedName("data")
    @Expose
    private List<DashboardData> data = null;

    public List<DashboardData> getData() {
        return data;
    }

}
