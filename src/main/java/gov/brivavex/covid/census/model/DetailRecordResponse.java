/*
 * Models a response envelope with a status string, a message and one detailed household record,
 * all mapped from JSON keys by Gson. The record type and its member type are inner classes of the
 * envelope, and the record holds a list of member entries, so parsing fills the envelope, then the
 * record, then each member in turn. Compared with AddRecord and FamilyMember, the same keys carry
 * stronger types here: total_family_members and member_age are Integers, is_migrated and
 * covid_morbid are Booleans, and the SpO2 reading is a Double, so moving data between the two
 * shapes needs explicit conversion.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailRecordResponse {

    /**
     * Status is kept as a String, so callers compare its text; nothing here maps it to success or
     * failure.
     */
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * The key is "Message" with a capital M; Gson matches keys case-sensitively, so a lower-case
     * message key in the JSON would leave this field null.
     */
    @Expose
    @SerializedName("Message")
    private String message;
    /**
     * Null when the JSON has no data key, so callers must check it before reading the record's
     * fields.
     */
    @Expose
    @SerializedName("data")
    private DetailRecordResponseData data;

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

    public DetailRecordResponseData getData() {
        return data;
    }

    public void setData(DetailRecordResponseData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so code that builds one directly needs an enclosing instance, as
     * in response.new DetailRecordResponseData(); its fields mirror the household keys, with id,
     * surveyor and supervisor added.
     */
    public class DetailRecordResponseData {

        /**
         * Numeric identifier of the record, boxed so that an absent id reads as null rather than
         * 0.
         */
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("region_type")
        private String regionType;
        @Expose
        @SerializedName("district")
        private String district;
        @Expose
        @SerializedName("municipal_corporation")
        private String municipalCorporation;
        @Expose
        @SerializedName("ward")
        private String ward;
        @Expose
        @SerializedName("family_head_name")
        private String familyHeadName;
        @Expose
        @SerializedName("family_head_mobile")
        private String familyHeadMobile;
        @Expose
        @SerializedName("unique_house_key")
        private String uniqueHouseKey;
        @Expose
        @SerializedName("location_latitude")
        private Double locationLatitude;
        @Expose
        @SerializedName("location_longitude")
        private Double locationLongitude;
        /**
         * In AddRecord this key is a String, but here it is an Integer, so a non-numeric value in
         * the JSON makes Gson fail the parse instead of storing the text.
         */
        @Expose
        @SerializedName("total_family_members")
        private Integer totalFamilyMembers;
        /**
         * Both surveyor and supervisor are bare Integer ids; this record holds no further detail
         * about either person.
         */
        @Expose
        @SerializedName("surveyor")
        private Integer surveyor;
        @Expose
        @SerializedName("supervisor")
        private Integer supervisor;
        /**
         * A boxed Boolean has three states: true, false, or null when the key is absent, so test
         * it with Boolean.TRUE.equals(getPhase2Completed()) rather than unboxing it directly.
         */
        @Expose
        @SerializedName("phase_2_completed")
        private Boolean phase2Completed;
        /**
         * Explicitly null until Gson fills it; a response without family_members leaves it null,
         * not empty.
         */
        @Expose
        @SerializedName("family_members")
        private List<DetailRecordFamilyMember> familyMembers = null;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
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

        public List<DetailRecordFamilyMember> getFamilyMembers() {
            return familyMembers;
        }

        public void setFamilyMembers(List<DetailRecordFamilyMember> familyMembers) {
            this.familyMembers = familyMembers;
        }
    }

    /**
     * A second non-static inner class, holding one person's readings and statuses; like the record
     * class, it needs an enclosing DetailRecordResponse when created with new.
     */
    public class DetailRecordFamilyMember {

        @Expose
        @SerializedName("member_name")
        private String memberName;
        @Expose
        @SerializedName("member_gender")
        private String memberGender;
        /**
         * Age is an Integer here but a Double in FamilyMember, so copying between the two needs a
         * conversion, and a fractional age in the JSON would not fit this field.
         */
        @Expose
        @SerializedName("member_age")
        private Integer memberAge;
        /**
         * is_migrated and covid_morbid are Booleans here but Strings in FamilyMember, and each
         * reads null when its key is missing.
         */
        @Expose
        @SerializedName("is_migrated")
        private Boolean isMigrated;
        @Expose
        @SerializedName("migrated_from")
        private String migratedFrom;
        /**
         * Temperature and SpO2 both arrive as Doubles, so FamilyMember's Integer SpO2 widens into
         * this field without loss; for example, 97 becomes 97.0.
         */
        @Expose
        @SerializedName("member_temperature")
        private Double memberTemperature;
        /**
         * The key memberSpO2_reading mixes camel case and underscores; it must be kept exactly as
         * written, because Gson matches the whole key string.
         */
        @Expose
        @SerializedName("memberSpO2_reading")
        private Double memberSpO2Reading;
        @Expose
        @SerializedName("temperature_spo2_report_status")
        private String temperatureSpo2ReportStatus;
        /**
         * A Boolean flag sits next to a free-text symptom field, and nothing here ties the two
         * together, so a true flag with null text, or the reverse, is stored as given.
         */
        @Expose
        @SerializedName("sari_ili_symptoms_status")
        private Boolean sariIliSymptomsStatus;
        @Expose
        @SerializedName("sari_ili_symptoms")
        private String sariIliSymptoms;
        @Expose
        @SerializedName("covid_morbid")
        private Boolean covidMorbid;
        @Expose
        @SerializedName("covid_morbid_symptoms")
        private String covidMorbidSymptoms;
        @Expose
        @SerializedName("covid_status")
        private String covidStatus;
        @Expose
        @SerializedName("current_status")
        private String currentStatus;
        /**
         * The discharge date is plain text with no format check.
         */
        @Expose
        @SerializedName("discharge_date")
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

        /**
         * Named getIsMigrated rather than isMigrated; Gson reads the field directly, so this
         * method name affects only Java callers.
         */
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
