/*
 * Holds a user's first and last name, username and an info_cid value read from URL-encoded JSON.
 * parse decodes the text and maps it with Gson. When mapping fails or yields null, it substitutes
 * a profile with every field empty. It then records the undecoded input on the result. toJson
 * writes the mapped fields back out, and the transient raw input is left out.
 */
package auth.sso2;

import app.json2.GsonHelper;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;

public class UserProfile {
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("info_cid")
    private String infoCid;
    @SerializedName("lastname")
    private String lastName;
    /**
     * Transient, so Gson skips it; it is set by hand in parse and in the constructor.
     */
    private transient String rawInput;
    @SerializedName("username")
    private String userName;

    public UserProfile(String rawInput, String firstName, String lastName, String userName, String infoCid) {
        this.rawInput = rawInput;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.infoCid = infoCid;
    }

    public static UserProfile parse(String jsonString) throws Exception {
        // URL decoding turns %XX escapes into characters and '+' into a space, so
        // %7B%22username%22%3A%22u1%22%7D becomes {"username":"u1"}. A malformed escape throws
        // here, outside the try block below.
        String decodedJsonString = URLDecoder.decode(jsonString, "UTF-8");
        UserProfile profile = null;
        // Any mapping failure is discarded, which leaves profile null and takes the fallback
        // below.
        try {
            profile = GsonHelper.fromJson(decodedJsonString, UserProfile.class);
        } catch (Exception e) {
        }
        if (profile == null) {
            profile = new UserProfile("", "", "", "", "");
        }
        // Stores the input as received, before URL decoding, rather than the decoded JSON.
        profile.rawInput = jsonString;
        return profile;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getInfoCid() {
        return this.infoCid;
    }

    public String getRawInput() {
        return this.rawInput;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }
}
