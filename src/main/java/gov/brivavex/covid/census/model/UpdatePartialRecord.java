/*
 * Gson model carrying a family head id, a remaining-member count, a text flag and a list of
 * UpdatePartialRecordFamilyMember entries. With Gson's default settings, fields left null are
 * omitted when this object is serialized.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdatePartialRecord {
    @SerializedName("family_head_id")
    @Expose
    private Integer familyHeadId;
    /**
     * Nothing here keeps this count equal to familyMembers.size().
     */
    @SerializedName("total_family_members_remaining")
    @Expose
    private Integer totalFamilyMembersRemaining;
    /**
     * A String, not a Boolean, so whatever text is set goes out unchanged.
     */
    @SerializedName("record_incompleted")
    @Expose
    private String recordIncompleted;
    /**
     * Null until set; with default Gson settings a null list is left out of the JSON rather than
     * sent as an empty array.
     */
    @SerializedName("family_members")
    @Expose
    private List<UpdatePartialRecordFamilyMember> familyMembers = null;

    public Integer getFamilyHeadId() {
        return familyHeadId;
    }

    public void setFamilyHeadId(Integer familyHeadId) {
        this.familyHeadId = familyHeadId;
    }

    public Integer getTotalFamilyMembersRemaining() {
        return totalFamilyMembersRemaining;
    }

    public void setTotalFamilyMembersRemaining(Integer totalFamilyMembersRemaining) {
        this.totalFamilyMembersRemaining = totalFamilyMembersRemaining;
    }

    public String getRecordIncompleted() {
        return recordIncompleted;
    }

    public void setRecordIncompleted(String recordIncompleted) {
        this.recordIncompleted = recordIncompleted;
    }

    public List<UpdatePartialRecordFamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(List<UpdatePartialRecordFamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

}
