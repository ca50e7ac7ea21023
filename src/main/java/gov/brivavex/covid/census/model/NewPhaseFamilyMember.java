/*
 * Describes one family member using most of the same JSON keys as NewDetailRecordFamilyMember, but
 * it has no "member_id" key and it uses "surveyor_action". Several shared keys map to other Java
 * types here. Gson chooses its reader from each field's type, so JSON that fits one class can fail
 * in the other. For example, "member_age": 34.5 reads here but not into the Integer field there.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPhaseFamilyMember {

    @SerializedName("member_name")
    @Expose
    private String memberName;
    /**
     * A String here. Gson stores a JSON string as-is, and a JSON true becomes the text "true".
     */
    @SerializedName("is_migrated")
    @Expose
    private String isMigrated;
    @SerializedName("migrated_from")
    @Expose
    private String migratedFrom;
    @SerializedName("member_gender")
    @Expose
    private String memberGender;
    /**
     * Double, so a whole age such as 34 is held as 34.0 and written back out as 34.0 under default
     * Gson output.
     */
    @SerializedName("member_age")
    @Expose
    private Double memberAge;
    @SerializedName("member_temperature")
    @Expose
    private Double memberTemperature;
    /**
     * Integer, so a fractional reading such as 97.5 makes the parse fail.
     */
    @SerializedName("memberSpO2_reading")
    @Expose
    private Integer memberSpO2Reading;
    @SerializedName("temperature_spo2_report_status")
    @Expose
    private String temperatureSpo2ReportStatus;
    /**
     * This flag is a Boolean, while covid_morbid below is a String. The two are checked
     * differently: unbox this one after a null check, but compare the other as text.
     */
    @SerializedName("sari_ili_symptoms_status")
    @Expose
    private Boolean sariIliSymptomsStatus;
    @SerializedName("sari_ili_symptoms")
    @Expose
    private String sariIliSymptoms;
    @SerializedName("covid_morbid")
    @Expose
    private String covidMorbid;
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
     * A raw date string; nothing parses or checks it.
     */
    @SerializedName("discharge_date")
    @Expose
    private String dischargeDate;
    /**
     * The key "surveyor_action" differs from the "surveryer_action" key that
     * NewDetailRecordFamilyMember reads.
     */
    @SerializedName("surveyor_action")
    @Expose
    private String surveyorAction;

    /**
     * The accessors follow a different order from the fields. Gson reads and writes the fields
     * directly, not through these methods, so their order has no effect on the JSON.
     */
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

    public String getIsMigrated() {
        return isMigrated;
    }

    public void setIsMigrated(String isMigrated) {
        this.isMigrated = isMigrated;
    }

    public Double getMemberAge() {
        return memberAge;
    }

    public void setMemberAge(Double memberAge) {
        this.memberAge = memberAge;
    }

    public String getMemberGender() {
        return memberGender;
    }

    public void setMemberGender(String memberGender) {
        this.memberGender = memberGender;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public Integer getMemberSpO2Reading() {
        return memberSpO2Reading;
    }

    public void setMemberSpO2Reading(Integer memberSpO2Reading) {
        this.memberSpO2Reading = memberSpO2Reading;
    }

    public Double getMemberTemperature() {
        return memberTemperature;
    }

    public void setMemberTemperature(Double memberTemperature) {
        this.memberTemperature = memberTemperature;
    }

    public String getMigratedFrom() {
        return migratedFrom;
    }

    public void setMigratedFrom(String migratedFrom) {
        this.migratedFrom = migratedFrom;
    }

    public String getSariIliSymptoms() {
        return sariIliSymptoms;
    }

    public void setSariIliSymptoms(String sariIliSymptoms) {
        this.sariIliSymptoms = sariIliSymptoms;
    }

    public Boolean getSariIliSymptomsStatus() {
        return sariIliSymptomsStatus;
    }

    public void setSariIliSymptomsStatus(Boolean sariIliSymptomsStatus) {
        this.sariIliSymptomsStatus = sariIliSymptomsStatus;
    }

    public String getSurveyorAction() {
        return surveyorAction;
    }

    public void setSurveyorAction(String surveyorAction) {
        this.surveyorAction = surveyorAction;
    }

    public String getTemperatureSpo2ReportStatus() {
        return temperatureSpo2ReportStatus;
    }

    public void setTemperatureSpo2ReportStatus(String temperatureSpo2ReportStatus) {
        this.temperatureSpo2ReportStatus = temperatureSpo2ReportStatus;
    }
}
