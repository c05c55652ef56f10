/*
 * Holds one fixed integer resource id constant.
 */
package app.resource.ids;

public final class ResourceIdsTwo {

    public static final int resourceId = 0x7f0902ae;
}
