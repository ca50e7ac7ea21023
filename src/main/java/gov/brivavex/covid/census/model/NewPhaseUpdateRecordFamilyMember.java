/*
 * Maps one family member's survey answers to and from JSON for Gson, covering identity, age,
 * migration, temperature and SpO2 readings, symptom flags, COVID status and a surveyor action.
 * Each field binds to the exact JSON key in its SerializedName annotation, and the accessors store
 * and return values unchanged. All fields are boxed or String, so keys missing from the JSON come
 * back as null.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPhaseUpdateRecordFamilyMember {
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
     * Held as Double, so fractional ages such as 0.5 survive parsing; RuralRecordsResponse.Member
     * holds the same "member_age" key as Integer, so the two types do not read the same JSON
     * identically.
     */
    @SerializedName("member_age")
    @Expose
    private Double memberAge;
    /**
     * A boxed Boolean, so null (key absent) is distinct from false, and unboxing it into a boolean
     * throws NullPointerException when it is null.
     */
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
     * The JSON key mixes cases, and Gson matches keys case-sensitively, so it must stay exactly as
     * written to line up with the payload.
     */
    @SerializedName("memberSpO2_reading")
    @Expose
    private Double memberSpO2Reading;
    /**
     * Free-text status String; no enumeration or check constrains its values here.
     */
    @SerializedName("temperature_spo2_report_status")
    @Expose
    private String temperatureSpo2ReportStatus;
    /**
     * The flag and the symptom text below are stored independently, and nothing here requires the
     * text to be empty when the flag is false.
     */
    @SerializedName("sari_ili_symptoms_status")
    @Expose
    private Boolean sariIliSymptomsStatus;
    @SerializedName("sari_ili_symptoms")
    @Expose
    private String sariIliSymptoms;
    /**
     * Same pairing as the SARI/ILI fields: the morbidity flag and its symptom text are not kept
     * consistent by this class.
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
     * A raw String with no date parsing or validation.
     */
    @SerializedName("discharge_date")
    @Expose
    private String dischargeDate;
    /**
     * The field name and key are spelled as they stand here; renaming either changes which JSON
     * key is read.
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

    public Double getMemberAge() {
        return memberAge;
    }

    public void setMemberAge(Double memberAge) {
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
