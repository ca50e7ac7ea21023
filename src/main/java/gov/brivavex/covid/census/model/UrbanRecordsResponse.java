/*
 * Describes the JSON reply that carries urban household survey records, in the shape Gson reads
 * it: a status string, a message string and a list of household entries. Each household entry
 * holds area fields, the head of family, map coordinates and a nested list of members with their
 * health readings. Gson fills the private fields by reflection from the JSON keys named in
 * @SerializedName, so renaming a Java field is harmless, but changing an annotation string changes
 * which key is read. The getters and setters only pass values through, with no checks or copying,
 * and nothing here ties one field to another.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level envelope of the reply; status and message are kept as plain strings and are not
 * interpreted anywhere in this class.
 */
public class UrbanRecordsResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The JSON key is capitalised ("Message") while the other keys here are lower case; Gson
     * matches keys by exact spelling, so a reply that sends "message" would leave this field null.
     */
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Stays null when the reply has no "data" key or sends it as null, so callers must check for
     * null before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    @Expose
    private List<UrbanRecordsData> data = null;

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

    /**
     * Returns the held list itself, so any change a caller makes to it is also seen through this
     * object.
     */
    public List<UrbanRecordsData> getData() {
        return data;
    }

    public void setData(List<UrbanRecordsData> data) {
        this.data = data;
    }



    /**
     * One household record. It is a non-static inner class, so creating one in Java code needs an
     * enclosing UrbanRecordsResponse instance, as in response.new UrbanRecordsData().
     */
    public class UrbanRecordsData {

        /**
         * Read from the "family_members" key, not "members"; null when that key is absent.
         */
        @SerializedName("family_members")
        @Expose
        private List<Member> members = null;
        @SerializedName("surveyor")
        @Expose
        private Integer surveyor;
        @SerializedName("supervisor")
        @Expose
        private Integer supervisor;
        /**
         * Wrapper types such as Boolean, Integer and Double stay null when a key is missing or
         * null in the JSON, rather than taking false or 0; unboxing a getter result directly, as
         * in if (getPhase2Completed()), then throws NullPointerException.
         */
        @SerializedName("phase_2_completed")
        @Expose
        private Boolean phase2Completed;
        /**
         * Stored apart from the members list, and nothing in this class checks that it equals
         * members.size(); a reply saying 4 with three members listed keeps both values as sent.
         */
        @SerializedName("total_family_members")
        @Expose
        private Integer totalFamilyMembers;
        /**
         * Coordinates are Doubles copied from the reply with no range check on latitude or
         * longitude.
         */
        @SerializedName("location_longitude")
        @Expose
        private Double locationLongitude;
        @SerializedName("location_latitude")
        @Expose
        private Double locationLatitude;
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        /**
         * The mobile number is held as a String, so leading zeros or a '+' prefix survive
         * unchanged.
         */
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        @SerializedName("ward")
        @Expose
        private String ward;
        @SerializedName("municipal_corporation")
        @Expose
        private String municipalCorporation;
        @SerializedName("district")
        @Expose
        private String district;
        @SerializedName("region_type")
        @Expose
        private String regionType;
        @SerializedName("record_id")
        @Expose
        private Integer recordId;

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

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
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

        public String getUniqueHouseKey() {
            return uniqueHouseKey;
        }

        public void setUniqueHouseKey(String uniqueHouseKey) {
            this.uniqueHouseKey = uniqueHouseKey;
        }

        public Double getLocationLatitude() {
            return locationLatitude;
        }

        public void setLocationLatitude(Double locationLatitude) {
            this.locationLatitude = locationLatitude;
        }

        public Double getLocationLongitude() {
            return locationLongitude;
        }

        public void setLocationLongitude(Double locationLongitude) {
            this.locationLongitude = locationLongitude;
        }

        public Integer getTotalFamilyMembers() {
            return totalFamilyMembers;
        }

        public void setTotalFamilyMembers(Integer totalFamilyMembers) {
            this.totalFamilyMembers = totalFamilyMembers;
        }

        public Integer getSurveyor() {
            return surveyor;
        }

        public void setSurveyor(Integer surveyor) {
            this.surveyor = surveyor;
        }

        public Integer getSupervisor() {
            return supervisor;
        }

        public void setSupervisor(Integer supervisor) {
            this.supervisor = supervisor;
        }

        public Boolean getPhase2Completed() {
            return phase2Completed;
        }

        public void setPhase2Completed(Boolean phase2Completed) {
            this.phase2Completed = phase2Completed;
        }

        public List<Member> getMembers() {
            return members;
        }

        public void setMembers(List<Member> members) {
            this.members = members;
        }

    }

    /**
     * One family member entry inside UrbanRecordsData.members; like UrbanRecordsData, it is a
     * non-static inner class of UrbanRecordsResponse, not of UrbanRecordsData.
     */
    public class Member {

        /**
         * A report-status string kept separately from the temperature and SpO2 readings below;
         * this class does not derive it from them.
         */
        @SerializedName("temperature_spo2_report_status")
        @Expose
        private String temperatureSpo2ReportStatus;
        @SerializedName("member_temperature")
        @Expose
        private Double memberTemperature;
        /**
         * The key "memberSpO2_reading" mixes camel case and underscores and must stay spelled
         * exactly this way, or Gson leaves the reading null.
         */
        @SerializedName("memberSpO2_reading")
        @Expose
        private Double memberSpO2Reading;
        /**
         * The field is named isMigrated and its accessor is getIsMigrated; Gson reads the field
         * directly, so the accessor names play no part in parsing.
         */
        @SerializedName("is_migrated")
        @Expose
        private Boolean isMigrated;
        @SerializedName("migrated_from")
        @Expose
        private String migratedFrom;
        @SerializedName("member_age")
        @Expose
        private Integer memberAge;
        @SerializedName("member_gender")
        @Expose
        private String memberGender;
        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("current_status")
        @Expose
        private String currentStatus;
        @SerializedName("covid_status")
        @Expose
        private String covidStatus;
        @SerializedName("covid_morbid")
        @Expose
        private Boolean covidMorbid;
        @SerializedName("covid_morbid_symptoms")
        @Expose
        private String covidMorbidSymptoms;
        /**
         * The symptom flag and the symptom text are independent fields, and the same holds for
         * covidMorbid and covidMorbidSymptoms; a true flag with null text, or the reverse, is kept
         * as received.
         */
        @SerializedName("sari_ili_symptoms_status")
        @Expose
        private Boolean sariIliSymptomsStatus;
        @SerializedName("sari_ili_symptoms")
        @Expose
        private String sariIliSymptoms;
        /**
         * The discharge date stays a raw String; no date parsing or format check happens here, so
         * callers must parse it themselves.
         */
        @SerializedName("discharge_date")
        @Expose
        private String dischargeDate;

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMemberGender() {
            return memberGender;
        }

        public void setMemberGender(String memberGender) {
            this.memberGender = memberGender;
        }

        public Integer getMemberAge() {
            return memberAge;
        }

        public void setMemberAge(Integer memberAge) {
            this.memberAge = memberAge;
        }

        public Boolean getIsMigrated() {
            return isMigrated;
        }

        public void setIsMigrated(Boolean isMigrated) {
            this.isMigrated = isMigrated;
        }

        public String getMigratedFrom() {
            return migratedFrom;
        }

        public void setMigratedFrom(String migratedFrom) {
            this.migratedFrom = migratedFrom;
        }

        public Double getMemberTemperature() {
            return memberTemperature;
        }

        public void setMemberTemperature(Double memberTemperature) {
            this.memberTemperature = memberTemperature;
        }

        public Double getMemberSpO2Reading() {
            return memberSpO2Reading;
        }

        public void setMemberSpO2Reading(Double memberSpO2Reading) {
            this.memberSpO2Reading = memberSpO2Reading;
        }

        public String getTemperatureSpo2ReportStatus() {
            return temperatureSpo2ReportStatus;
        }

        public void setTemperatureSpo2ReportStatus(String temperatureSpo2ReportStatus) {
            this.temperatureSpo2ReportStatus = temperatureSpo2ReportStatus;
        }

        public Boolean getSariIliSymptomsStatus() {
            return sariIliSymptomsStatus;
        }

        public void setSariIliSymptomsStatus(Boolean sariIliSymptomsStatus) {
            this.sariIliSymptomsStatus = sariIliSymptomsStatus;
        }

        public String getSariIliSymptoms() {
            return sariIliSymptoms;
        }

        public void setSariIliSymptoms(String sariIliSymptoms) {
            this.sariIliSymptoms = sariIliSymptoms;
        }

        public Boolean getCovidMorbid() {
            return covidMorbid;
        }

        public void setCovidMorbid(Boolean covidMorbid) {
            this.covidMorbid = covidMorbid;
        }

        public String getCovidMorbidSymptoms() {
            return covidMorbidSymptoms;
        }

        public void setCovidMorbidSymptoms(String covidMorbidSymptoms) {
            this.covidMorbidSymptoms = covidMorbidSymptoms;
        }

        public String getCovidStatus() {
            return covidStatus;
        }

        public void setCovidStatus(String covidStatus) {
            this.covidStatus = covidStatus;
        }

        public String getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(String currentStatus) {
            this.currentStatus = currentStatus;
        }

        public String getDischargeDate() {
            return dischargeDate;
        }

        public void setDischargeDate(String dischargeDate) {
            this.dischargeDate = dischargeDate;
        }
    }
}
