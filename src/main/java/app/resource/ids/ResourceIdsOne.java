/*
 * Holds one fixed integer resource id constant.
 */
package app.resource.ids;

public final class ResourceIdsOne {

    public static final int resourceId = 0x7f040252;
}
