/*
 * Concrete, empty subclass of BaseResultCallback that adds no behaviour of its own.
 */
package app.callbacks;

import auth.sso2.BaseResultCallback;

public class DefaultResultCallback extends BaseResultCallback { }
