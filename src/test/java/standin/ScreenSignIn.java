package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the stand-in's test user signed in through the sign-in screen's username tab, as the app's users
 * do (the session is then stored under its shopper id, which log out deletes).
 */
public final class ScreenSignIn {
    private ScreenSignIn() {
    }

    /** Returns the screen the app opens after the sign-in. */
    public static Activity signIn() throws InterruptedException {
        Activity form = Robolectric.buildActivity(GdmAuthUiSignInActivity.class).setup().get();
        ((EditableTextLayout) form.findViewById(R.id.authui_sign_in_username_container)).setText(StandInState.TEST_USERNAME);
        ((EditableTextLayout) form.findViewById(R.id.authui_sign_in_password_container)).setText(StandInState.TEST_PASSWORD);
        form.findViewById(R.id.authui_sign_in_button).performClick();
        SignedIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SignedIn.asActivity(next), next).setup().get();
    }
}
