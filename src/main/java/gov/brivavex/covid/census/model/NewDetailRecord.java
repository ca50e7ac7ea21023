/*
 * Wraps one detailed family record as it comes in a JSON reply: a status, a message and a single
 * data object. The data object carries place names, the family head's details, a house key,
 * coordinates, a member count, numeric ids and a list of member objects. Each member object holds
 * readings, symptom flags and status strings. Gson fills everything by the @SerializedName keys.
 * Any key missing from the JSON leaves its field null, and every number and flag is a boxed type,
 * so callers must null-check before unboxing.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewDetailRecord {

    /**
     * The status key is lower-case and the message key is capitalised; both must match the reply
     * exactly.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * This is a single object, unlike LocationData, where "data" is a list. A reply whose "data"
     * is a JSON array cannot be read into this field, and Gson throws a JsonSyntaxException.
     */
    @SerializedName("data")
    @Expose
    private NewDetailRecordData data;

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

    public NewDetailRecordData getData() {
        return data;
    }

    public void setData(NewDetailRecordData data) {
        this.data = data;
    }

    /**
     * The record body. Its place fields (district, municipal corporation, ward, council, taluka,
     * phc, sc, village) are plain strings, not ids, so they hold whatever text was sent. Nothing
     * here enforces which of them are filled.
     */
    public class NewDetailRecordData {

        /**
         * The record's own id; null when the key is absent.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * A free-form string; nothing in this class checks which place fields go with which region
         * type.
         */
        @SerializedName("region_type")
        @Expose
        private String regionType;
        @SerializedName("district")
        @Expose
        private String district;
        @SerializedName("municipal_corporation")
        @Expose
        private String municipalCorporation;
        @SerializedName("ward")
        @Expose
        private String ward;
        @SerializedName("municipal_council")
        @Expose
        private String municipalCouncil;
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
        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        /**
         * Kept as a String, so leading zeros and a leading plus sign survive; storing it as a
         * number would drop them.
         */
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        /**
         * Latitude and longitude are boxed Doubles. A missing coordinate is null, which differs
         * from a real 0.0, so check for null before doing any arithmetic.
         */
        @SerializedName("location_latitude")
        @Expose
        private Double locationLatitude;
        @SerializedName("location_longitude")
        @Expose
        private Double locationLongitude;
        /**
         * The count is read as sent. It is not tied to familyMembers.size(), so the two can
         * differ, and code that needs them equal must compare them itself.
         */
        @SerializedName("total_family_members")
        @Expose
        private Integer totalFamilyMembers;
        /**
         * Surveyor and supervisor are numeric ids under two separate keys here, whereas
         * NewPhaseAddRecord has only a single "supervisor_id".
         */
        @SerializedName("surveyor")
        @Expose
        private Integer surveyor;
        @SerializedName("supervisor")
        @Expose
        private Integer supervisor;
        /**
         * Stored as a String even though it holds a count, so arithmetic needs a parse. For
         * example, Integer.parseInt("2") + 1 gives 3, while a non-numeric value throws
         * NumberFormatException.
         */
        @SerializedName("update_count")
        @Expose
        private String updateCount;
        /**
         * NewPhaseAddRecord uses the same "old_record_id" key, so this value fits that class's
         * field directly.
         */
        @SerializedName("old_record_id")
        @Expose
        private Integer oldRecordId;
        /**
         * Null when the key is missing; an empty JSON array gives an empty list.
         */
        @SerializedName("family_members")
        @Expose
        private List<NewDetailRecordFamilyMember> familyMembers = null;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getOldRecordId() {
            return oldRecordId;
        }

        public void setOldRecordId(Integer oldRecordId) {
            this.oldRecordId = oldRecordId;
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

        public String getMunicipalCouncil() {
            return municipalCouncil;
        }

        public void setMunicipalCouncil(String municipalCouncil) {
            this.municipalCouncil = municipalCouncil;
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

        public String getUpdateCount() {
            return updateCount;
        }

        public void setUpdateCount(String updateCount) {
            this.updateCount = updateCount;
        }

        public List<NewDetailRecordFamilyMember> getFamilyMembers() {
            return familyMembers;
        }

        public void setFamilyMembers(List<NewDetailRecordFamilyMember> familyMembers) {
            this.familyMembers = familyMembers;
        }

    }

    /**
     * One person in the record. Several keys it shares with NewPhaseFamilyMember map to other Java
     * types there. "is_migrated" and "covid_morbid" are Boolean here but String there,
     * "member_age" is Integer here but Double there, and "memberSpO2_reading" is Double here but
     * Integer there. Moving data between the two classes needs explicit conversion, not a plain
     * field copy.
     */
    public class NewDetailRecordFamilyMember {

        @SerializedName("member_id")
        @Expose
        private Integer memberId;
        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("member_gender")
        @Expose
        private String memberGender;
        /**
         * Integer, so a JSON age with a fraction, such as 34.5, cannot be read into this field and
         * the whole parse fails.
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
        /**
         * Temperature and SpO2 readings are boxed Doubles; null means no reading was sent, not
         * zero.
         */
        @SerializedName("member_temperature")
        @Expose
        private Double memberTemperature;
        /**
         * The key mixes camel case and underscores and must be kept exactly as written to match
         * the JSON.
         */
        @SerializedName("memberSpO2_reading")
        @Expose
        private Double memberSpO2Reading;
        @SerializedName("temperature_spo2_report_status")
        @Expose
        private String temperatureSpo2ReportStatus;
        /**
         * A flag for whether symptoms are present. The symptoms themselves come as one string in
         * the next field, not as a list.
         */
        @SerializedName("sari_ili_symptoms_status")
        @Expose
        private Boolean sariIliSymptomsStatus;
        @SerializedName("sari_ili_symptoms")
        @Expose
        private String sariIliSymptoms;
        /**
         * Boolean flag paired with a single symptoms string, the same pattern as the SARI/ILI pair
         * above.
         */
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
         * A raw string; no date format is parsed or checked here.
         */
        @SerializedName("discharge_date")
        @Expose
        private String dischargeDate;
        /**
         * The key "surveryer_action" differs from the "surveyor_action" key that
         * NewPhaseFamilyMember uses, so a value under one key never fills the other class's field.
         */
        @SerializedName("surveryer_action")
        @Expose
        private String surveryerAction;

        public Integer getMemberId() {
            return memberId;
        }

        public void setMemberId(Integer memberId) {
            this.memberId = memberId;
        }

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

        public String getSurveryerAction() {
            return surveryerAction;
        }

        public void setSurveryerAction(String surveryerAction) {
            this.surveryerAction = surveryerAction;
        }

    }
}
