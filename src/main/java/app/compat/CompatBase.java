/*
 * Empty subclass that makes BaseResultCallback available in this package without adding behavior.
 */
package app.compat;

import auth.sso2.BaseResultCallback;

public class CompatBase extends BaseResultCallback {
}
