package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body with the id of the record to fetch. Boxed Integer: if never set, it is omitted
 * rather than sent as 0.
 */
public class DetailRecordRequestBody {
    @SerializedName("id")
    @Expose
    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }

}
