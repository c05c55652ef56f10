/*
 * Holds one fixed integer resource id as a compile-time constant.
 */
package app.common;

public final class ResourceIds {
    public static final int RESOURCE_ID = 2131820987;
}
