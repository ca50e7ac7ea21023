/*
 * Holds one household survey record as a Gson-mapped object. Each field is bound to a snake_case
 * JSON key through @SerializedName, and every field carries @Expose, so it is kept even when Gson
 * is built to skip unannotated fields. The record nests a list of FamilyMember entries, so
 * converting it to or from JSON walks that list with the same rules. All state is mutable through
 * plain getters and setters with no checks between fields, so callers decide which location fields
 * to fill and must keep them consistent.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field uses a String or boxed type, so any key can be absent: an unset field stays null,
 * and under Gson's default settings null fields are left out of the written JSON.
 */
public class AddRecord {

    @Expose
    @SerializedName("district")
    private String district;
    @Expose
    @SerializedName("region_type")
    private String regionType;
    @Expose
    @SerializedName("family_head_name")
    private String familyHeadName;
    @Expose
    @SerializedName("family_head_mobile")
    private String familyHeadMobile;
    @Expose
    @SerializedName("municipal_corporation")
    private String municipalCorporation;
    @Expose
    @SerializedName("ward")
    private String ward;
    @Expose
    @SerializedName("village")
    private String village;
    @Expose
    @SerializedName("other_place")
    private String otherPlace;
    @Expose
    @SerializedName("municipal_council")
    private String municipalCouncil;
    @Expose
    @SerializedName("phc")
    private String phc;
    @Expose
    @SerializedName("sc")
    private String sc;
    @Expose
    @SerializedName("taluka")
    private String taluka;
    @Expose
    @SerializedName("unique_house_key")
    private String uniqueHouseKey;
    /**
     * Both counts are Strings, so parsing them into numbers, and checking that the remaining count
     * fits within the total, is up to the caller.
     */
    @Expose
    @SerializedName("total_family_members")
    private String totalFamilyMembers;
    @Expose
    @SerializedName("total_family_members_remaining")
    private String totalFamilyMembersRemaining;
    /**
     * The date-time is stored as raw text; no format is enforced here, so whatever string is set
     * is written out unchanged.
     */
    @Expose
    @SerializedName("survey_datetime")
    private String surveyDatetime;
    /**
     * Latitude and longitude are boxed Doubles, so a record with no position reads back null
     * rather than 0.0, which keeps a missing fix distinct from a real point at zero.
     */
    @Expose
    @SerializedName("location_latitude")
    private Double locationLatitude;
    @Expose
    @SerializedName("location_longitude")
    private Double locationLongitude;
    /**
     * Explicitly null rather than an empty list: when the JSON has no family_members key the
     * getter returns null, so callers must null-check before iterating.
     */
    @Expose
    @SerializedName("family_members")
    private List<FamilyMember> familyMembers = null;
    /**
     * The flag is held as text under the key record_incompleted, and the key must stay exactly as
     * written for the JSON to bind to this field.
     */
    @Expose
    @SerializedName("record_incompleted")
    private String recordIncompleted;
    /**
     * The only Integer field in the record; as a boxed value it stays null, and is omitted from
     * default Gson output, when never set.
     */
    @Expose
    @SerializedName("supervisor_id")
    private Integer supervisorId;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegionType() {
        return regionType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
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

    public String getOtherPlace() {
        return otherPlace;
    }

    public void setOtherPlace(String otherPlace) {
        this.otherPlace = otherPlace;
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

    public String getSurveyDatetime() {
        return surveyDatetime;
    }

    public void setSurveyDatetime(String surveyDatetime) {
        this.surveyDatetime = surveyDatetime;
    }

    public String getTotalFamilyMembers() {
        return totalFamilyMembers;
    }

    public void setTotalFamilyMembers(String totalFamilyMembers) {
        this.totalFamilyMembers = totalFamilyMembers;
    }

    public String getRecordIncompleted() {
        return recordIncompleted;
    }

    public void setRecordIncompleted(String recordIncompleted) {
        this.recordIncompleted = recordIncompleted;
    }

    public String getTotalFamilyMembersRemaining() {
        return totalFamilyMembersRemaining;
    }

    public void setTotalFamilyMembersRemaining(String totalFamilyMembersRemaining) {
        this.totalFamilyMembersRemaining = totalFamilyMembersRemaining;
    }

    public Integer getSupervisorId() {
        return supervisorId;
    }

    public void setSupervisorId(Integer supervisorId) {
        this.supervisorId = supervisorId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this record and
     * in any JSON written from it afterwards.
     */
    public List<FamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    /**
     * Keeps the given list reference without copying; passing null clears the members, which Gson
     * then omits from output under default settings.
     */
    public void setFamilyMembers(List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }
}
