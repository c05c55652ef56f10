package auth.sso2;

import nb.c_2;

/**
 * An API response that also carries an id and a type.
 */
public class SsoIdentity extends ApiResponse {
    @c_2("id")
    private String id;
    @c_2("type")
    private String type;

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }
}
