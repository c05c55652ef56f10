/*
 * Drives the authenticated web view through reauthentication against a StandInServer that starts
 * signed in. A signed-in screen starts AuthenticatedWebViewActivity, and the test builds that
 * activity from the captured intent. It then feeds the view's WebViewClient a navigation to the
 * SSO login host, which must finish the web activity and start sign-in with isReauth set. The
 * sign-in form built from that intent must show the stored username locked, and a successful
 * password submit must return RESULT_OK and start the page again by its url extra. setUp wipes the
 * Realm database and tearDown clears the session and stops the server, so no stored session
 * carries between tests.
 */
package com.landeto.gdm.authui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeto.gdm.auth.persistence.RealmConfigProvider;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import networking.request.Environment2;
import standin.ScreenSignIn;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The authenticated web view, and its return to sign-in when a page asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatedWebViewTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.startServer();
        // Removes the Realm database the auth persistence reads, so no account or session saved by
        // an earlier test is picked up here.
        Realm.deleteRealm(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
    }

    @After
    public void tearDown() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** The page loads; a link to the SSO sign-in page reopens sign-in in reauth mode, and signing in again reopens the page. */
    @Test
    public void signInLinkReauthenticatesAndReopensThePage() throws Exception {
        Activity signedIn = ScreenSignIn.signIn();
        String page = server.baseUrl() + "/account/settings";
        // start only fires an intent from the caller and Robolectric does not launch it, so the
        // intent is read back from the shadow and the activity is built by hand.
        AuthenticatedWebViewActivity.start((androidx.fragment.app.FragmentActivity) signedIn, page, new AuthenticatedWebViewActivity.WebViewConfig());
        Intent webIntent = shadowOf(signedIn).getNextStartedActivity();
        AuthenticatedWebViewActivity web = Robolectric.buildActivity(AuthenticatedWebViewActivity.class, webIntent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The URL the view last loaded must equal the requested page exactly.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // The shadow WebView loads nothing, so the client's callbacks are invoked directly, in the
        // order a real load would call them.
        client.onPageStarted(view, page, null);
        // The SSO host is built from the current Environment2, so the check follows whichever
        // environment is set; true means the client took over the navigation instead of letting
        // the view load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://sso." + Environment2.getCurrent() + "service.example/login"));
        assertTrue(web.isFinishing());
        Intent reauth = shadowOf(web).getNextStartedActivity();
        // The default of false makes the assertion fail when the extra is missing as well as when
        // it is false.
        assertTrue(reauth.getBooleanExtra("isReauth", false));

        GdmAuthUiSignInActivity form = Robolectric.buildActivity(GdmAuthUiSignInActivity.class, reauth).setup().get();
        EditableTextLayout username = form.findViewById(R.id.authui_sign_in_username_container);
        // In reauth mode the form fills in the signed-in username and disables the field, so only
        // the password is entered.
        assertEquals(StandInState.TEST_USERNAME, username.getText());
        assertFalse(username.isEnabled());
        ((EditableTextLayout) form.findViewById(R.id.authui_sign_in_password_container)).setText(StandInState.TEST_PASSWORD);
        form.findViewById(R.id.authui_sign_in_button).performClick();
        // The submit's result arrives later, so the test waits through SignedIn.idleUntil for the
        // form to finish before reading its result.
        SignedIn.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The finished form itself starts the page again, passing the same URL back under the url
        // extra.
        assertEquals(page, shadowOf(form).getNextStartedActivity().getStringExtra("url"));
    }
}
