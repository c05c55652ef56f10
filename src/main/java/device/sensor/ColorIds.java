/*
 * Four named integer color id constants.
 */
package device.sensor;

public final class ColorIds {

	public static final int first = 2131100054; 

	public static final int second = 2131100055; 

	public static final int third = 2131100058; 

	public static final int fourth = 2131100059; 
}
