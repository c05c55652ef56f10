package device.sensor;

import com.landeto.gdm.smartline.R;

/**
 * Raw resource ids.
 */
public final class RawIds {

	public static final int beep = R.raw.beep;
}
