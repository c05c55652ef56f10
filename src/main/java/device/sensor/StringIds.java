/*
 * Three named integer string id constants.
 */
package device.sensor;

public final class StringIds {

	public static final int firstString = 2131821920; 

	public static final int secondString = 2131821921; 

	public static final int thirdString = 2131821922; 
}
