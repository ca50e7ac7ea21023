/*
 * Carries the family-head details of a partly filled record together with a count of remaining
 * members, bound to JSON keys through Gson's SerializedName mapping. The accessors do nothing
 * beyond storing and returning values.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PartialRecordFamilyDataReponse {

    @SerializedName("family_head_id")
    @Expose
    private Integer familyHeadId;
    @SerializedName("family_head_name")
    @Expose
    private String familyHeadName;
    @SerializedName("family_head_mobile")
    @Expose
    private String familyHeadMobile;
    /**
     * A nullable Integer, so a missing key gives null rather than 0, and no check stops it being
     * negative.
     */
    @SerializedName("remaining_members")
    @Expose
    private Integer remainingMembers;

    public Integer getFamilyHeadId() {
        return familyHeadId;
    }

    public void setFamilyHeadId(Integer familyHeadId) {
        this.familyHeadId = familyHeadId;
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

    public Integer getRemainingMembers() {
        return remainingMembers;
    }

    public void setRemainingMembers(Integer remainingMembers) {
        this.remainingMembers = remainingMembers;
    }

}
