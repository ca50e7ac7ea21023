/*
 * Gson model for one family-member entry inside UpdatePartialRecord, mapped by the exact keys in
 * @SerializedName. Several fields share names and keys with SemiUrbanRecordsResponse.Member but
 * use other types, so values taken from that class need converting first.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePartialRecordFamilyMember {

    @SerializedName("member_name")
    @Expose
    private String memberName;
    @SerializedName("member_gender")
    @Expose
    private String memberGender;
    /**
     * A Double, so an age of 2.5 parses here, while the Integer age in
     * SemiUrbanRecordsResponse.Member would reject it; converting back with intValue() drops the
     * fraction.
     */
    @SerializedName("member_age")
    @Expose
    private Double memberAge;
    /**
     * Held as text; Gson's String adapter also accepts a JSON true or false here and stores it as
     * "true" or "false".
     */
    @SerializedName("is_migrated")
    @Expose
    private String isMigrated;
    @SerializedName("migrated_from")
    @Expose
    private String migratedFrom;
    /**
     * A Double with no unit or range check.
     */
    @SerializedName("member_temperature")
    @Expose
    private Double memberTemperature;
    /**
     * An Integer, unlike the Double in SemiUrbanRecordsResponse.Member, so a reading such as 97.5
     * fails the parse, and a Double value needs rounding or intValue() before it is set here.
     */
    @SerializedName("memberSpO2_reading")
    @Expose
    private Integer memberSpO2Reading;
    /**
     * Free text; nothing here derives it from the temperature or SpO2 values.
     */
    @SerializedName("temperature_spo2_report_status")
    @Expose
    private String temperatureSpo2ReportStatus;
    /**
     * A boxed Boolean that is null when unset, and null is distinct from false.
     */
    @SerializedName("sari_ili_symptoms_status")
    @Expose
    private Boolean sariIliSymptomsStatus;
    @SerializedName("sari_ili_symptoms")
    @Expose
    private String sariIliSymptoms;
    /**
     * Text here but Boolean in SemiUrbanRecordsResponse.Member; the same String-adapter rule as
     * for isMigrated applies.
     */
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
     * Kept as a raw string with no date parsing or format check.
     */
    @SerializedName("discharge_date")
    @Expose
    private String dischargeDate;
    /**
     * The key is spelled "surveryer_action" and must match the server's key exactly, so changing
     * the spelling in the annotation would stop Gson from mapping it.
     */
    @SerializedName("surveryer_action")
    @Expose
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
