/*
 * Models a JSON response for Gson as a status, a message and a list of records, with two inner
 * classes describing a record and a family member. Each RuralRecordsResponseData holds location,
 * family-head, coordinate, surveyor, supervisor and phase flags, plus a list of family members
 * typed with SemiUrbanRecordsResponse.Member. Both inner classes are non-static, so Java code that
 * builds one directly needs an enclosing RuralRecordsResponse instance. As in the other model
 * classes, every field is nullable and accessors store and return values without checks.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RuralRecordsResponse {
    /**
     * Kept as a String, so success or failure is decided by comparing text, not by a boolean or
     * number.
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The key is the capitalised "Message"; Gson matches keys case-sensitively, so a lowercase
     * "message" in the JSON would leave this field null.
     */
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Null when the JSON has no "data" key, because the initialiser is the Java default; callers
     * must check for null before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<RuralRecordsResponseData> data = null;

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
     * Returns the stored list itself, so changes the caller makes to it alter this response.
     */
    public List<RuralRecordsResponseData> getData() {
        return data;
    }

    public void setData(List<RuralRecordsResponseData> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so code outside an instance of RuralRecordsResponse creates one
     * with outer.new Member(). It carries the same health fields as
     * NewPhaseUpdateRecordFamilyMember but has no member_id or surveyor-action field, so those
     * keys are ignored when present.
     */
    public class Member {
        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("member_gender")
        @Expose
        private String memberGender;
        /**
         * Integer here, whereas NewPhaseUpdateRecordFamilyMember holds "member_age" as Double, so
         * a fractional age such as 2.5 is read differently by the two types.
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
         * The mixed-case key must match the payload exactly for the reading to be picked up.
         */
        @SerializedName("memberSpO2_reading")
        @Expose
        private Double memberSpO2Reading;
        @SerializedName("temperature_spo2_report_status")
        @Expose
        private String temperatureSpo2ReportStatus;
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
         * A raw date String with no parsing or validation.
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

    /**
     * One record in the data list, also a non-static inner class. Its location fields are district
     * and municipal council only, so taluka, phc, sc or village keys in a record are not read into
     * this type, since Gson skips JSON keys that have no matching field.
     */
    public class RuralRecordsResponseData {
        /**
         * Named record_id here, while NewPhaseUpdateRecord uses separate new and old record ids,
         * so the two types are not filled from the same JSON.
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
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        @SerializedName("location_latitude")
        @Expose
        private Double locationLatitude;
        @SerializedName("location_longitude")
        @Expose
        private Double locationLongitude;
        @SerializedName("total_family_members")
        @Expose
        private Integer totalFamilyMembers;
        /**
         * Surveyor and supervisor are numeric ids stored as nullable Integers, with no lookup or
         * check here.
         */
        @SerializedName("surveyor")
        @Expose
        private Integer surveyor;
        @SerializedName("supervisor")
        @Expose
        private Integer supervisor;
        /**
         * A boxed Boolean, so null means the key was absent and is not the same as false.
         */
        @SerializedName("phase_2_completed")
        @Expose
        private Boolean phase2Completed;
        /**
         * Elements are read as SemiUrbanRecordsResponse.Member, not as the Member class declared
         * above, so this list follows that other class's fields and key names; a missing key
         * leaves the list null.
         */
        @SerializedName("family_members")
        @Expose
        private List<SemiUrbanRecordsResponse.Member> familyMembers = null;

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

        /**
         * Returns the shared list reference, not a copy.
         */
        public List<SemiUrbanRecordsResponse.Member> getFamilyMembers() {
            return familyMembers;
        }

        public void setFamilyMembers(List<SemiUrbanRecordsResponse.Member> familyMembers) {
            this.familyMembers = familyMembers;
        }

    }
}
