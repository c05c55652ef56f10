/*
 * Marks a failed sign-in result and adds no fields to BaseResultCallback.
 */
package com.landeto.gdm.auth.signin.responses;

import auth.sso2.BaseResultCallback;

public class GdmAuthFailureResponsePostSignIn extends BaseResultCallback {
}
