/*
 * Holds one household survey record as Gson maps it to and from JSON, with each private field
 * bound to the JSON key named in its SerializedName annotation. The record links a new record id
 * to an old one and carries location fields, family-head contact, a house key, the survey time,
 * coordinates, a supervisor id and a nested list of NewPhaseUpdateRecordFamilyMember entries. Gson
 * reads and writes the fields directly, while application code goes through the getters and
 * setters, which store and return values with no checks. Every field is a boxed type or a
 * reference, so a key absent from the JSON leaves that field null rather than zero or false.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewPhaseUpdateRecord {

    /**
     * Both record ids are nullable Integers, and nothing here requires either one to be set or the
     * two to differ.
     */
    @SerializedName("new_record_id")
    @Expose
    private Integer newRecordId;
    /**
     * Kept as a String even though the name suggests a count, so it is never parsed as a number in
     * this class; a caller that compares or increments it must parse it first.
     */
    @SerializedName("update_count")
    @Expose
    private String updateCount;
    @SerializedName("old_record_id")
    @Expose
    private Integer oldRecordId;
    /**
     * No code here ties the region type to which location fields below are filled; district,
     * corporation, ward, council, other place, taluka, phc, sc and village are each an independent
     * nullable String.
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
    @SerializedName("other_place")
    @Expose
    private String otherPlace;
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
    @SerializedName("family_head_mobile")
    @Expose
    private String familyHeadMobile;
    /**
     * Stored as given, with no format or uniqueness check in this class.
     */
    @SerializedName("unique_house_key")
    @Expose
    private String uniqueHouseKey;
    /**
     * A plain String with no date parsing, so its format is whatever the JSON producer sends and
     * consumers must parse it themselves.
     */
    @SerializedName("survey_datetime")
    @Expose
    private String surveyDatetime;
    /**
     * Latitude and longitude are separate nullable Doubles, so one can be present without the
     * other and neither is range-checked.
     */
    @SerializedName("location_latitude")
    @Expose
    private Double locationLatitude;
    @SerializedName("location_longitude")
    @Expose
    private Double locationLongitude;
    /**
     * Kept apart from familyMembers, and nothing here keeps it equal to that list's size; a record
     * claiming 4 members may carry a list of 3, or no list at all.
     */
    @SerializedName("total_family_members")
    @Expose
    private Integer totalFamilyMembers;
    @SerializedName("supervisor_id")
    @Expose
    private Integer supervisorId;
    /**
     * The explicit null initialiser matches the Java default, so a JSON body without
     * "family_members" yields a null list, not an empty one.
     */
    @SerializedName("family_members")
    @Expose
    private List<NewPhaseUpdateRecordFamilyMember> familyMembers = null;

    public Integer getNewRecordId() {
        return newRecordId;
    }

    public void setNewRecordId(Integer newRecordId) {
        this.newRecordId = newRecordId;
    }

    public String getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(String updateCount) {
        this.updateCount = updateCount;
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

    public String getOtherPlace() {
        return otherPlace;
    }

    public void setOtherPlace(String otherPlace) {
        this.otherPlace = otherPlace;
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

    public String getSurveyDatetime() {
        return surveyDatetime;
    }

    public void setSurveyDatetime(String surveyDatetime) {
        this.surveyDatetime = surveyDatetime;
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

    public Integer getSupervisorId() {
        return supervisorId;
    }

    public void setSupervisorId(Integer supervisorId) {
        this.supervisorId = supervisorId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this record.
     */
    public List<NewPhaseUpdateRecordFamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    /**
     * Stores the reference as given, null included, so the caller and this record then share one
     * list.
     */
    public void setFamilyMembers(List<NewPhaseUpdateRecordFamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

}
