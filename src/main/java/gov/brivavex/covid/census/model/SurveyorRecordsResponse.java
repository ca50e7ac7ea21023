/*
 * Gson model for a JSON reply that lists records: a status, a message and a list of
 * SurveyorRecords. Each record carries shared identity fields, location fields for urban, rural
 * and semi-urban regions, and a local isChecked flag that has no mapped key. Gson fills the fields
 * by the exact keys in @SerializedName, and nothing here validates the values.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyorRecordsResponse {
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * This is the same capitalized "Message" key as in SemiUrbanRecordsResponse; a lowercase
     * "message" from the server would leave it null.
     */
    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * Null, not an empty list, when the key is missing or null.
     */
    @SerializedName("data")
    @Expose
    private List<SurveyorRecords> data = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SurveyorRecords> getData() {
        return data;
    }

    public void setData(List<SurveyorRecords> data) {
        this.data = data;
    }

    /**
     * One row of the list. It holds every region group at once, and nothing here links regionType
     * to which group is filled, so the group to read must be chosen by checking regionType.
     */
    public class SurveyorRecords {

        @SerializedName("region_type")
        @Expose
        private String regionType;
        /**
         * Boxed, so it is null when the key is missing, and unboxing a missing id throws
         * NullPointerException.
         */
        @SerializedName("record_id")
        @Expose
        private Integer recordId;
        /**
         * The key is "update_Status" with a capital S and must stay exactly so for Gson to fill
         * it.
         */
        @SerializedName("update_Status")
        @Expose
        private String updateStatus;

        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        @SerializedName("district")
        @Expose
        private String district;
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;

        // Urban
        @SerializedName("municipal_corporation")
        @Expose
        private String municipalCorporation;
        @SerializedName("ward")
        @Expose
        private String ward;

        // Rural
        @SerializedName("taluka")
        @Expose
        private String taluka;
        @SerializedName("phc")
        @Expose
        private String phc;
        @SerializedName("sc")
        @Expose
        private String sc;
        @SerializedName("village")
        @Expose
        private String village;

        // Semi-Urban
        @SerializedName("municipal_council")
        @Expose
        private String municipalCouncil;

        private boolean isChecked = false;

        public Integer getRecordId() {
            return recordId;
        }

        public void setRecordId(Integer recordId) {
            this.recordId = recordId;
        }

        public String getRegionType() {
            return regionType;
        }

        public void setRegionType(String regionType) {
            this.regionType = regionType;
        }

        public String getUpdateStatus() {
            return updateStatus;
        }

        public void setUpdateStatus(String updateStatus) {
            this.updateStatus = updateStatus;
        }

        public String getFamilyHeadName() {
            return familyHeadName;
        }

        public void setFamilyHeadName(String familyHeadName) {
            this.familyHeadName = familyHeadName;
        }

        public String getFamilyHeadMobile() {
            return familyHeadMobile;
        }

        public void setFamilyHeadMobile(String familyHeadMobile) {
            this.familyHeadMobile = familyHeadMobile;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getUniqueHouseKey() {
            return uniqueHouseKey;
        }

        public void setUniqueHouseKey(String uniqueHouseKey) {
            this.uniqueHouseKey = uniqueHouseKey;
        }

        public String getMunicipalCorporation() {
            return municipalCorporation;
        }

        public void setMunicipalCorporation(String municipalCorporation) {
            this.municipalCorporation = municipalCorporation;
        }

        public String getWard() {
            return ward;
        }

        public void setWard(String ward) {
            this.ward = ward;
        }

        public String getTaluka() {
            return taluka;
        }

        public void setTaluka(String taluka) {
            this.taluka = taluka;
        }

        public String getPhc() {
            return phc;
        }

        public void setPhc(String phc) {
            this.phc = phc;
        }

        public String getSc() {
            return sc;
        }

        public void setSc(String sc) {
            this.sc = sc;
        }

        public String getVillage() {
            return village;
        }

        public void setVillage(String village) {
            this.village = village;
        }

        public String getMunicipalCouncil() {
            return municipalCouncil;
        }

        public void setMunicipalCouncil(String municipalCouncil) {
            this.municipalCouncil = municipalCouncil;
        }

        /**
         * Returns a primitive, so unlike the boxed fields it never yields null.
         */
        public boolean getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

    }
}
