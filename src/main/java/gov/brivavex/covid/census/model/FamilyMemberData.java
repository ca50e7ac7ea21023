/*
 * Holds one family member's display values as Strings, all set once through the constructor. The
 * class has getters but no setters and no Gson annotations, so its values cannot be changed
 * through this class after creation.
 */
package gov.brivavex.covid.census.model;

public class FamilyMemberData {

    private String memberName;
    private String gender;
    private String age;
    private String aadharNumber;
    private String temperature;
    private String spo2Reading;
    private String coMorbidSymptoms;
    private String sariSymptoms;
    private String covidStatus;
    private String currentStatus;

    /**
     * Parameter order differs from field order because sariSymptoms comes before coMorbidSymptoms:
     * a call like new FamilyMemberData(n, g, a, id, t, s, "fever", "diabetes", c, cur) stores
     * "fever" as the sari symptoms and "diabetes" as the co-morbid ones.
     */
    public FamilyMemberData(String memberName, String gender, String age, String aadharNumber, String temperature, String spo2Reading, String sariSymptoms, String coMorbidSymptoms, String covidStatus, String currentStatus) {
        this.memberName = memberName;
        this.gender = gender;
        this.age = age;
        this.aadharNumber = aadharNumber;
        this.temperature = temperature;
        this.spo2Reading = spo2Reading;
        this.coMorbidSymptoms = coMorbidSymptoms;
        this.sariSymptoms = sariSymptoms;
        this.covidStatus = covidStatus;
        this.currentStatus = currentStatus;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getSpo2Reading() {
        return spo2Reading;
    }

    public String getCoMorbidSymptoms() {
        return coMorbidSymptoms;
    }

    public String getSariSymptoms() {
        return sariSymptoms;
    }

    public String getCovidStatus() {
        return covidStatus;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }
}
