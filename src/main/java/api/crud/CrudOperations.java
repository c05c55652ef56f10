/*
 * Contract for create, update and delete calls that each take an AuthResponse; three report back
 * through a listener, while plain delete returns nothing to the caller.
 */
package api.crud;

import auth.sso2.AuthResponse;

import app.callbacks.DefaultResultCallback;
import app.callbacks.DefaultVerificationCallback;

public interface CrudOperations {
    void createWithCallback(AuthResponse authToken, DefaultResultCallback listener);
    void update(AuthResponse authToken, DefaultVerificationCallback listener);
    void deleteWithCallback(AuthResponse authToken, DefaultResultCallback listener);
    void delete(AuthResponse authToken);
}
