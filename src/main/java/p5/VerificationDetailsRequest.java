package p5;

import android.net.Uri;

/**
 * A GET of the contacts a user who must verify the sign-in can choose from: the factor details
 * request, with the challenge id as the sso-jwt token, sent to the verification path.
 */
public class VerificationDetailsRequest extends FactorDetailsRequest {

    public VerificationDetailsRequest(String challengeId) {
        super(challengeId);
    }

    @Override
    public String getURL() {
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("verification");
        return uriBuilder.build().toString();
    }
}
