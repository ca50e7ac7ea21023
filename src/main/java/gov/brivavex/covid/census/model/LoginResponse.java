package gov.brivavex.covid.census.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login reply: the login result text, the auth token and the logged-in user. user stays null when
 * the key is absent.
 */
public class LoginResponse {
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("user")
    @Expose
    private User user;

    public String getLogin() {
        return login;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * The logged-in surveyor: id is the surveyor id, beside the supervisor id.
     */
    public static class User {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("supervisor_id")
        @Expose
        private Integer supervisorId;

        public Integer getId() {
            return id;
        }

        public Integer getSupervisorId() {
            return supervisorId;
        }

    }

}
