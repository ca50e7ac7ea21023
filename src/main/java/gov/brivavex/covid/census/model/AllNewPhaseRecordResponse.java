/*
 * Gson maps a JSON reply onto these getter-only classes: the outer object carries the status text
 * and the record list, and each list element carries one household's id, family head name and
 * mobile, house key and update count. There are no setters, so values come only from
 * deserialization, and any field whose key is missing keeps Java's default null.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for the second-phase records. data stays null when the key is absent.
 */
public class AllNewPhaseRecordResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<AllNewPhaseRecordData> data = null;

    public String getStatus() {
        return status;
    }

    public List<AllNewPhaseRecordData> getData() {
        return data;
    }

    /**
     * One second-phase record. update_count is kept as a string, as in NewDetailRecord; callers
     * parse it with Integer.valueOf.
     */
    public static class AllNewPhaseRecordData {
        /**
         * Boxed, so a missing id reads as null, and unboxing it into an int would throw
         * NullPointerException.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("family_head_name")
        @Expose
        private String familyHeadName;
        @SerializedName("family_head_mobile")
        @Expose
        private String familyHeadMobile;
        @SerializedName("unique_house_key")
        @Expose
        private String uniqueHouseKey;
        @SerializedName("update_count")
        @Expose
        private String updateCount;

        public Integer getId() {
            return id;
        }

        public String getFamilyHeadName() {
            return familyHeadName;
        }

        public String getFamilyHeadMobile() {
            return familyHeadMobile;
        }

        public String getUniqueHouseKey() {
            return uniqueHouseKey;
        }

        /**
         * Returns the raw text; Integer.valueOf throws NumberFormatException on null or
         * non-numeric text.
         */
        public String getUpdateCount() {
            return updateCount;
        }

    }

}
