/*
 * Describes one family record as a flat object, with no status, message or data wrapper as in
 * NewDetailRecord. It names the place, the family head, the house key and the survey time, and
 * carries coordinates, a member count, a supervisor id and a list of FamilyMember objects. With
 * default settings, Gson leaves null fields out of its output, so any field the caller never sets
 * does not appear as a key at all.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewPhaseAddRecord {

    /**
     * Uses the same key as NewDetailRecordData's old_record_id; when left null, the key is omitted
     * from default Gson output.
     */
    @SerializedName("old_record_id")
    @Expose
    private Integer oldRecordId;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("municipal_corporation")
    @Expose
    private String municipalCorporation;
    @SerializedName("region_type")
    @Expose
    private String regionType;
    @SerializedName("ward")
    @Expose
    private String ward;
    @SerializedName("municipal_council")
    @Expose
    private String municipalCouncil;
    /**
     * Has no counterpart in NewDetailRecordData, which reads no "other_place" key.
     */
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
     * Kept as a String, so it holds whatever text the caller puts in; nothing here formats or
     * checks it.
     */
    @SerializedName("survey_datetime")
    @Expose
    private String surveyDatetime;
    @SerializedName("unique_house_key")
    @Expose
    private String uniqueHouseKey;
    /**
     * Boxed, so under default Gson settings an unset coordinate is omitted rather than written as
     * 0.0.
     */
    @SerializedName("location_latitude")
    @Expose
    private Double locationLatitude;
    @SerializedName("location_longitude")
    @Expose
    private Double locationLongitude;
    /**
     * Not derived from familyMembers: the caller sets it, and nothing here keeps it equal to the
     * list size.
     */
    @SerializedName("total_family_members")
    @Expose
    private Integer totalFamilyMembers;
    /**
     * Written under "supervisor_id", while NewDetailRecordData reads separate "supervisor" and
     * "surveyor" keys.
     */
    @SerializedName("supervisor_id")
    @Expose
    private Integer supervisorId;
    /**
     * The element type is FamilyMember, not NewPhaseFamilyMember; it resolves from this package
     * because nothing imports it. Changing the element type changes which member fields Gson reads
     * and writes.
     */
    @SerializedName("family_members")
    @Expose
    private List<FamilyMember> familyMembers = null;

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

    public List<FamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }
}
