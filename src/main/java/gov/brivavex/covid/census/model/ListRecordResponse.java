package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for the phase-1 records of a rural, semi-urban or urban location. data stays null when
 * the key is absent.
 */
public class ListRecordResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<ListRecordResponseData> data = null;

    public String getStatus() {
        return status;
    }

    public List<ListRecordResponseData> getData() {
        return data;
    }

    /**
     * One phase-1 record, with whether its second phase has been done.
     */
    public static class ListRecordResponseData {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        @SerializedName("phase_2_completed")
        @Expose
        private Boolean phase2Completed;

        public Integer getId() {
            return id;
        }

        public String getFamilyHeadName() {
            return familyHeadName;
        }

        public String getFamilyHeadMobile() {
            return familyHeadMobile;
        }

        public String getUniqueHouseKey() {
            return uniqueHouseKey;
        }

        public Boolean getPhase2Completed() {
            return phase2Completed;
        }

    }

}
