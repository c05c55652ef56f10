package app.auth3;

/**
 * Sign-in with username and password: the token request, answered through the username sign-in path.
 */
public class UsernameSignInRequest extends TokenRequest {

    public UsernameSignInRequest(String username, String password, String appId) {
        super(username, password, appId);
    }
}
