package q5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import auth.sso2.SsoIdentity;

/**
 * The second factors of a user: the list and the default one (id, type such as p_sms, phone).
 */
public class SignInResult extends SsoIdentity {
    @SerializedName("factors")
    private List<Factor> factors;
    @SerializedName("factor")
    private Factor factor;

    public List<Factor> getFactors() {
        return factors;
    }

    public Factor getFactor() {
        return factor;
    }

    public static class Factor {
        @SerializedName("id")
        private String id;
        @SerializedName("type")
        private String type;
        @SerializedName("phone")
        private String phone;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getPhone() {
            return phone;
        }
    }
}
