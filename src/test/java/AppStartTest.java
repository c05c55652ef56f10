// The README's start command: `mvn -B test -Dtest=AppStartTest`.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import auth.sso2.SsoEndpoint;

import com.landeto.gdm.authui.GdmLauncherActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

/** Starts the stand-in server and the app from its launcher, walks the screens it reaches, saves each as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Test
    public void startsFromTheLauncherAndSavesEachScreen() throws Exception {
        StandInServer server = new StandInServer();
        String url = server.start();
        TelephonyApp.setBaseApi(url);
        SsoEndpoint.setBaseUrl(url);
        try {
            Activity launcher = Robolectric.buildActivity(GdmLauncherActivity.class).setup().get();
            Activity tour = follow(launcher, "1-tour-page1");
            ViewPager pager = tour.findViewById(R.id.carousel_pager);
            // follow already saved page index 0 as page1, so the loop starts at index 1 and names
            // files one higher: index 1 becomes 1-tour-page2. Smooth scrolling is off so the page
            // is in place before the capture.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                save(tour, "1-tour-page" + (page + 1));
            }
            ViewGroup buttons = tour.findViewById(R.id.carousel_button_container);
            // Each click queues an intent on the tour, and follow takes the next queued one, so
            // each click is followed before the next button is pressed.
            buttons.getChildAt(0).performClick();
            follow(tour, "2-create-account");
            buttons.getChildAt(1).performClick();
            follow(tour, "3-sign-in");
        } finally {
            server.stop();
        }
    }

    /** Starts the screen that {@code from} asked for and saves it. */
    private static Activity follow(Activity from, String name) throws IOException {
        // Removes the intent from Robolectric's queue; when nothing was started it is null and
        // asActivity fails on it.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity to = Robolectric.buildActivity(asActivity(next), next).setup().get();
        save(to, name);
        return to;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> asActivity(Intent intent) {
        try {
            // The class comes from the intent's explicit component; a missing class surfaces as
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        // Runs pending main-thread work, such as a posted layout, before the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // With the configured 360x640 dp at xhdpi, a decor spanning the screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs makes target/screens on the first save, and a
        // repeated name overwrites its file.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
