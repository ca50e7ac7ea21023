/*
 * Gson model for a JSON reply that wraps a status string, a message and a list of semi-urban
 * household records, each of which nests its own list of per-person entries. Gson fills the outer
 * object first, then each SemiUrbanRecordsData in data, then each Member in familyMembers,
 * matching the exact JSON key in every @SerializedName. Every mapped field carries @Expose, so
 * each one still takes part when Gson is built with excludeFieldsWithoutExposeAnnotation. No
 * method here validates or converts values; every getter returns what was parsed or last set.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SemiUrbanRecordsResponse {
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The JSON key is "Message" with a capital M, and Gson matches keys case-sensitively, so a
     * reply that sends "message" leaves this field null.
     */
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Starts null, not empty, and stays null when the reply has no "data" key or sends null for
     * it, so callers must null-check before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<SemiUrbanRecordsData> data = null;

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

    public List<SemiUrbanRecordsData> getData() {
        return data;
    }

    public void setData(List<SemiUrbanRecordsData> data) {
        this.data = data;
    }

    /**
     * One household record. It is a non-static inner class, so creating one with new needs an
     * enclosing SemiUrbanRecordsResponse instance, as in response.new SemiUrbanRecordsData().
     */
    public class SemiUrbanRecordsData {

        /**
         * All numeric and boolean fields in this class are boxed, so a missing key yields null,
         * and unboxing it, as in int id = getRecordId(), throws NullPointerException.
         */
        @SerializedName("record_id")
        @Expose
        private Integer recordId;
        @SerializedName("region_type")
        @Expose
        private String regionType;
        @SerializedName("district")
        @Expose
        private String district;
        @SerializedName("municipal_council")
        @Expose
        private String municipalCouncil;
        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        /**
         * Kept as plain text; nothing here checks that it is unique across records.
         */
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        /**
         * Latitude and longitude are separate Doubles with no range check, and a reply may fill
         * one while leaving the other null.
         */
        @SerializedName("location_latitude")
        @Expose
        private Double locationLatitude;
        @SerializedName("location_longitude")
        @Expose
        private Double locationLongitude;
        /**
         * A count sent by the server; nothing here keeps it equal to familyMembers.size(), so a
         * record with a total of 4 may arrive with 3 or 0 entries in the list.
         */
        @SerializedName("total_family_members")
        @Expose
        private Integer totalFamilyMembers;
        /**
         * surveyor and supervisor are held as integers, so a fractional JSON number such as 12.5
         * in either key makes Gson fail the whole parse with a JsonSyntaxException.
         */
        @SerializedName("surveyor")
        @Expose
        private Integer surveyor;
        @SerializedName("supervisor")
        @Expose
        private Integer supervisor;
        /**
         * Can be null, true or false; a missing key gives null, so treat null separately from
         * false.
         */
        @SerializedName("phase_2_completed")
        @Expose
        private Boolean phase2Completed;
        /**
         * Like data above, this is null rather than empty when the key is absent.
         */
        @SerializedName("family_members")
        @Expose
        private List<Member> familyMembers = null;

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

        public String getMunicipalCouncil() {
            return municipalCouncil;
        }

        public void setMunicipalCouncil(String municipalCouncil) {
            this.municipalCouncil = municipalCouncil;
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

        public List<Member> getFamilyMembers() {
            return familyMembers;
        }

        public void setFamilyMembers(List<Member> familyMembers) {
            this.familyMembers = familyMembers;
        }

    }

    /**
     * Per-person entry of a household, nested in SemiUrbanRecordsData.familyMembers. Its types
     * differ from UpdatePartialRecordFamilyMember: here age is Integer, the migration and
     * morbidity flags are Boolean and the SpO2 reading is Double, so copying between the two needs
     * explicit conversion.
     */
    public class Member {

        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("member_gender")
        @Expose
        private String memberGender;
        /**
         * An Integer, so an age such as 2.5 in the JSON fails the parse.
         */
        @SerializedName("member_age")
        @Expose
        private Integer memberAge;
        @SerializedName("is_migrated")
        @Expose
        private Boolean isMigrated;
        @SerializedName("migrated_from")
        @Expose
        private String migratedFrom;
        @SerializedName("member_temperature")
        @Expose
        private Double memberTemperature;
        /**
         * The key mixes camel case and an underscore, "memberSpO2_reading", and must be kept
         * exactly as written for Gson to match it.
         */
        @SerializedName("memberSpO2_reading")
        @Expose
        private Double memberSpO2Reading;
        /**
         * Free text from the server; nothing here derives it from the temperature or SpO2 values.
         */
        @SerializedName("temperature_spo2_report_status")
        @Expose
        private String temperatureSpo2ReportStatus;
        /**
         * This Boolean flag and the symptom text after it are independent fields; nothing ties a
         * false flag to empty text.
         */
        @SerializedName("sari_ili_symptoms_status")
        @Expose
        private Boolean sariIliSymptomsStatus;
        @SerializedName("sari_ili_symptoms")
        @Expose
        private String sariIliSymptoms;
        @SerializedName("covid_morbid")
        @Expose
        private Boolean covidMorbid;
        @SerializedName("covid_morbid_symptoms")
        @Expose
        private String covidMorbidSymptoms;
        @SerializedName("covid_status")
        @Expose
        private String covidStatus;
        @SerializedName("current_status")
        @Expose
        private String currentStatus;
        /**
         * Held as the raw JSON string with no date parsing here, so its format is whatever the
         * server sends.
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
