/*
 * Two named integer layout id constants.
 */
package device.sensor;

public final class LayoutIds {

	public static final int firstLayout = 2131493126; 

	public static final int secondLayout = 2131493127; 
}
