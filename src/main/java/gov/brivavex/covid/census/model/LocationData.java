/*
 * Holds a location tree that Gson fills from a JSON reply: a status and a message beside a list of
 * Datum entries. Each Datum leads two ways: to Mmcrop entries, each listing ward names, and to
 * TalukaData entries, which go through PhcList and SubCenterData entries down to village name
 * strings. Council names sit beside these two branches as a flat list of strings. Each
 * @SerializedName string must match its JSON key exactly, and @Expose only matters when the Gson
 * instance is built to exclude fields without it.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationData {

    /**
     * The status key is lower-case while the message key below starts with a capital letter; JSON
     * keys are case-sensitive, so both strings must stay exactly as written.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Stays null when the reply has no "data" key, so callers must null-check before iterating; an
     * empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }


    /**
     * One district: its name, its Mmcrop entries, its council names and its TalukaData entries. As
     * a non-static inner class, it can only be built in code through an enclosing instance, for
     * example locationData.new Datum().
     */
    public class Datum {

        @SerializedName("district_name")
        @Expose
        private String districtName;
        /**
         * Each element holds one name plus its ward name strings; null when the key is absent.
         */
        @SerializedName("mmcrop")
        @Expose
        private List<Mmcrop> mmcrop = null;
        /**
         * Council names have no children, unlike the other two branches, so they are read as bare
         * strings.
         */
        @SerializedName("council_name")
        @Expose
        private List<String> councilName = null;
        /**
         * Start of the deeper branch: TalukaData, then PhcList, then SubCenterData, then village
         * strings.
         */
        @SerializedName("talukas")
        @Expose
        private List<TalukaData> talukas = null;

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public List<Mmcrop> getMmcrop() {
            return mmcrop;
        }

        public void setMmcrop(List<Mmcrop> mmcrop) {
            this.mmcrop = mmcrop;
        }

        public List<String> getCouncilName() {
            return councilName;
        }

        public void setCouncilName(List<String> councilName) {
            this.councilName = councilName;
        }

        public List<TalukaData> getTalukas() {
            return talukas;
        }

        public void setTalukas(List<TalukaData> talukas) {
            this.talukas = talukas;
        }

    }


    /**
     * Leaf level of the ward branch: one name and its ward name strings.
     */
    public class Mmcrop {

        @SerializedName("mcrop_name")
        @Expose
        private String mcropName;
        @SerializedName("ward")
        @Expose
        private List<String> ward = null;

        public String getMcropName() {
            return mcropName;
        }

        public void setMcropName(String mcropName) {
            this.mcropName = mcropName;
        }

        public List<String> getWard() {
            return ward;
        }

        public void setWard(List<String> ward) {
            this.ward = ward;
        }

    }


    /**
     * Middle level of the taluka branch, reached through TalukaData.getPhcList(); each instance is
     * a single entry with one name and its SubCenterData list.
     */
    public class PhcList {

        @SerializedName("phc_name")
        @Expose
        private String phcName;
        @SerializedName("sub_center")
        @Expose
        private List<SubCenterData> subCenter = null;

        public String getPhcName() {
            return phcName;
        }

        public void setPhcName(String phcName) {
            this.phcName = phcName;
        }

        public List<SubCenterData> getSubCenter() {
            return subCenter;
        }

        public void setSubCenter(List<SubCenterData> subCenter) {
            this.subCenter = subCenter;
        }

    }

    /**
     * Lowest level of the taluka branch; villages are plain strings with no further nesting.
     */
    public class SubCenterData {

        @SerializedName("sub_center_name")
        @Expose
        private String subCenterName;
        @SerializedName("village")
        @Expose
        private List<String> village = null;

        public String getSubCenterName() {
            return subCenterName;
        }

        public void setSubCenterName(String subCenterName) {
            this.subCenterName = subCenterName;
        }

        public List<String> getVillage() {
            return village;
        }

        public void setVillage(List<String> village) {
            this.village = village;
        }

    }

    /**
     * Declared last, but it sits just below Datum: one taluka name and its PhcList entries.
     */
    public class TalukaData {

        @SerializedName("taluka_name")
        @Expose
        private String talukaName;
        @SerializedName("phc_list")
        @Expose
        private List<PhcList> phcList = null;

        public String getTalukaName() {
            return talukaName;
        }

        public void setTalukaName(String talukaName) {
            this.talukaName = talukaName;
        }

        public List<PhcList> getPhcList() {
            return phcList;
        }

        public void setPhcList(List<PhcList> phcList) {
            this.phcList = phcList;
        }

    }

}
