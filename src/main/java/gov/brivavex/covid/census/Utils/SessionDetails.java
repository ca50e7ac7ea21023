/*
 * Lazily created process-wide holder for the session token and the supervisor and surveyor ids.
 * The token reads null and both ids read 0 until they are set.
 */
package gov.brivavex.covid.census.Utils;

public class SessionDetails {
    private static SessionDetails instance = null;

    private String token;
    /**
     * An int field, so it reads 0 until setSupervisorId is called.
     */
    private int supervisorId;
    private int survyorId;

    private SessionDetails() {
    }

    /**
     * Builds the single instance on first use, and every later call returns it.
     */
    public static SessionDetails getInstance() {
        if (instance == null) {
            instance = new SessionDetails();
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setSupervisorId(int supervisorId) {
        this.supervisorId = supervisorId;
    }

    public int getSupervisorId() {
        return supervisorId;
    }

    public void setSurvyorId(int survyorId) {
        this.survyorId = survyorId;
    }

    public int getSurvyorId() {
        return survyorId;
    }
}
