/*
 * Binder that gives a bound client in the same process a direct reference to the MediaService.
 */
package telephony.media;

import android.os.Binder;

import com.landeto.gdm.telephony.services.MediaService;

public class MediaBinder extends Binder {

    public final MediaService service;

    public MediaBinder(MediaService service) {
        this.service = service;
    }

}
