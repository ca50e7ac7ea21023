/*
 * Describes one family member as a Gson-mapped object whose keys match those of
 * DetailRecordResponse's member type, but with looser types: flags such as is_migrated and
 * covid_morbid are text, age is a Double and SpO2 an Integer. AddRecord holds a list of these, so
 * serializing a record writes each member with these same mappings. One field is a primitive
 * boolean, which changes how it behaves when unset.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FamilyMember {

    @Expose
    @SerializedName("member_name")
    private String memberName;
    @Expose
    @SerializedName("member_gender")
    private String memberGender;
    /**
     * Age is a Double, so fractional values survive; code copying it into DetailRecordResponse's
     * Integer age must round or truncate, since a value such as 4.5 cannot go there unchanged.
     */
    @Expose
    @SerializedName("member_age")
    private Double memberAge;
    /**
     * Kept as text instead of a Boolean, so whatever string is set is written as is, and
     * comparisons must be made on the string value.
     */
    @Expose
    @SerializedName("is_migrated")
    private String isMigrated;
    @Expose
    @SerializedName("migrated_from")
    private String migratedFrom;
    @Expose
    @SerializedName("member_temperature")
    private Double memberTemperature;
    /**
     * An Integer SpO2 drops fractions; a JSON value such as 96.5 makes Gson reject the parse
     * rather than round it.
     */
    @Expose
    @SerializedName("memberSpO2_reading")
    private Integer memberSpO2Reading;
    @Expose
    @SerializedName("temperature_spo2_report_status")
    private String temperatureSpo2ReportStatus;
    /**
     * Unlike the other fields, this is a primitive boolean: it cannot be null, defaults to false
     * when the key is absent, and is always written out, so "not recorded" and "no symptoms" look
     * the same.
     */
    @Expose
    @SerializedName("sari_ili_symptoms_status")
    private boolean sariIliSymptomsStatus;
    @Expose
    @SerializedName("sari_ili_symptoms")
    private String sariIliSymptoms;
    @Expose
    @SerializedName("covid_morbid")
    private String covidMorbid;
    @Expose
    @SerializedName("covid_morbid_symptoms")
    private String covidMorbidSymptoms;
    @Expose
    @SerializedName("covid_status")
    private String covidStatus;
    @Expose
    @SerializedName("current_status")
    private String currentStatus;
    @Expose
    @SerializedName("discharge_date")
    private String dischargeDate;
    /**
     * The key surveryer_action must be kept exactly as written for JSON to bind to this field; the
     * Java names can change independently.
     */
    @Expose
    @SerializedName("surveryer_action")
    private String surveryerAction;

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

    public String getIsMigrated() {
        return isMigrated;
    }

    public void setIsMigrated(String isMigrated) {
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

    public Integer getMemberSpO2Reading() {
        return memberSpO2Reading;
    }

    public void setMemberSpO2Reading(Integer memberSpO2Reading) {
        this.memberSpO2Reading = memberSpO2Reading;
    }

    public String getTemperatureSpo2ReportStatus() {
        return temperatureSpo2ReportStatus;
    }

    public void setTemperatureSpo2ReportStatus(String temperatureSpo2ReportStatus) {
        this.temperatureSpo2ReportStatus = temperatureSpo2ReportStatus;
    }

    /**
     * Returns the primitive directly, so it never throws on unboxing, unlike the Boolean getters
     * in DetailRecordResponse.
     */
    public boolean getSariIliSymptomsStatus() {
        return sariIliSymptomsStatus;
    }

    public void setSariIliSymptomsStatus(boolean sariIliSymptomsStatus) {
        this.sariIliSymptomsStatus = sariIliSymptomsStatus;
    }

    public String getSariIliSymptoms() {
        return sariIliSymptoms;
    }

    public void setSariIliSymptoms(String sariIliSymptoms) {
        this.sariIliSymptoms = sariIliSymptoms;
    }

    public String getCovidMorbid() {
        return covidMorbid;
    }

    public void setCovidMorbid(String covidMorbid) {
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
