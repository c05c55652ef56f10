/*
 * Integer constant tables: a one-element and a four-element attribute id array, plus mode values 0
 * to 3 with MODE_DEFAULT equal to MODE_ZERO.
 */
package device.sensor;

public final class AttrIds {

	public static final int[] STYLEABLE_ALT_ATTRS = {
			2130969377
	};

	public static final int MODE_ZERO = 0; 

	public static final int MODE_ONE = 1; 

	public static final int MODE_TWO = 2; 

	public static final int MODE_THREE = 3; 

	public static final int MODE_DEFAULT = 0; 

	public static final int[] STYLEABLE_ATTRS = {
			2130969375, 2130969376, 2130969378, 2130969379
	};
}
