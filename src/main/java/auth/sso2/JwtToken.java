/*
 * Reads the account name out of a JWT. parse takes the middle, payload segment, decodes it, maps
 * the resulting JSON with Gson, and keeps the full original token string beside the result.
 */
package auth.sso2;

import android.util.Base64;

import app.json2.GsonHelper;
import com.google.gson.annotations.SerializedName;

public class JwtToken {
    @SerializedName("accountName")
    private String accountName;
    /**
     * Transient, so Gson neither reads nor writes it; parse fills it afterwards through setJwt.
     */
    private transient String jwt;

    public static JwtToken parse(String jwt) {
        // Splits on a literal dot, so "a.b.c" gives parts a, b and c. Input with no dot fails on
        // encodedParts[1] with ArrayIndexOutOfBoundsException. The decoded bytes become a String
        // in the platform default charset.
        String[] encodedParts = jwt.split("\\.");
        // The payload is the second part, encoded as URL-safe Base64.
        JwtToken jwtToken = GsonHelper.fromJson(new String(Base64.decode(encodedParts[1], 8)), JwtToken.class);
        jwtToken.setJwt(jwt);
        return jwtToken;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getJwt() {
        return this.jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
