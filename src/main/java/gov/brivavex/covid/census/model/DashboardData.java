/*
 * Carries four summary counters that Gson maps to and from fixed JSON keys, stored as boxed
 * Integers that are null when a key is missing.
 */
package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardData {

        @Expose
        @SerializedName("sari_illi_status")
        private Integer sariIlliStatus;
        @Expose
        @SerializedName("covid_morbid")
        private Integer covidMorbid;
        @Expose
        @SerializedName("total_houses_done")
        private Integer totalHousesDone;
        @Expose
        @SerializedName("total_people")
        private Integer totalPeople;

        /**
         * Returns null, not zero, when total_houses_done was absent, so arithmetic on the result
         * needs a null check before unboxing.
         */
        public Integer getTotalHousesDone() {
        return totalHousesDone;
    }

        public void setTotalHousesDone(Integer totalHousesDone) {
        this.totalHousesDone = totalHousesDone;
    }

        public Integer getTotalPeople() {
        return totalPeople;
    }

        public void setTotalPeople(Integer totalPeople) {
        this.totalPeople = totalPeople;
    }

        public Integer getSariIlliStatus() {
        return sariIlliStatus;
    }

        public void setSariIlliStatus(Integer sariIlliStatus) {
        this.sariIlliStatus = sariIlliStatus;
    }

        public Integer getCovidMorbid() {
        return covidMorbid;
    }

        public void setCovidMorbid(Integer covidMorbid) {
        this.covidMorbid = covidMorbid;
    }

}
