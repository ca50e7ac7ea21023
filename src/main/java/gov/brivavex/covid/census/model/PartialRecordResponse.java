package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope listing the incomplete records. The capital M in the "Message" key is required, because
 * Gson matches keys case-sensitively. data stays null when the key is absent.
 */
public class PartialRecordResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<PartialRecordFamilyDataReponse> data = null;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<PartialRecordFamilyDataReponse> getData() {
        return data;
    }

}
