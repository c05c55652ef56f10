package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.contacts.CustomContactCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceContacts;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

import java.util.List;

/** The contact jobs, from the app's start signed in to the stand-in, with device contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private StandInServer server;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // Granted up front so the app's checks for contacts and notifications pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        DeviceContacts.install();
        // Added out of name order, with Ann holding two numbers; the list test expects them sorted
        // by name, and the card tests use Ann's numbers as rows 0 and 1.
        DeviceContacts.add("Bob Baker", "+14805550122");
        DeviceContacts.add("Ann Adams", "+14805550111", "+14805550112");
        DeviceContacts.add("Anton Avery", "+14805550133");
        server = SignedIn.startServer();
        server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).linkedPhoneNumber = "+14805550100";
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        main = SignedIn.signIn();
        // The app keeps the line's linked number, which it asks for at sign-in, as the device's number.
        SignedIn.idleUntil(() -> "+14805550100".equals(AppPreferences.getInstance().getDevicePhoneNumber()));
    }

    @After
    public void stop() {
        // The stand-in stops first, so an answer still on its way cannot end the next test's session.
        server.stop();
        // Clears the signed-in session so the next test's signIn starts from none.
        TelephonyApp.clearSession();
    }

    /** The contacts tab lists the device's contacts by name, with letter headers, and searches them. */
    @Test
    public void contactsTabListsAndSearchesTheDeviceContacts() throws Exception {
        RecyclerView list = openContactsTab();
        // rowTexts writes letter, space and name per row; Anton shares Ann's letter, so his row's
        // letter text is empty and shows as " Anton Avery".
        assertEquals("A Ann Adams| Anton Avery|B Bob Baker", rowTexts(list));
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // "ann" matches Ann Adams but not Anton Avery, and matches despite the capital A.
        search.setQuery("ann", false);
        assertEquals("A Ann Adams", rowTexts(list));
        // A partial number matches too: 550133 lies inside Anton's +14805550133.
        search.setQuery("550133", false);
        assertEquals("A Anton Avery", rowTexts(list));
        search.setQuery("+14805550111", false);
        assertEquals("A Ann Adams", rowTexts(list));
        search.setQuery("zed", false);
        assertEquals(main.getString(R.string.FragmentContacts_no), ((TextView) main.findViewById(R.id.contactsFragment_noResultText)).getText().toString());
        item.collapseActionView();
        // Collapsing the search brings back all three contacts.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** A contact card calls, texts, edits and adds a contact, and blocks and unblocks its numbers. */
    @Test
    public void contactCardCallsTextsEditsAddsAndBlocks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity card = openCard(openContactsTab(), "Ann Adams");
        RecyclerView phones = card.findViewById(R.id.contact_card_phone_recycler_view);
        layout(phones);
        phones.getChildAt(0).findViewById(R.id.itemPhone_call_button).performClick();
        // peek leaves the intent queued for next() to take below.
        SignedIn.idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals("+14805550111", server.state.calls.get(0).to);
        String switchboard = server.state.calls.get(0).switchboardNumber;
        assertEquals("tel:" + switchboard, next(card, Intent.ACTION_CALL).getDataString());
        assertEquals("Business call: Ann Adams", ContactsHelper.getInstance().getNameFromNumber(switchboard).name);

        phones.getChildAt(1).findViewById(R.id.itemPhone_text_button).performClick();
        // The compose intent's action is not checked, only its PHONE_NUMBER extra, the second
        // row's number.
        assertEquals("+14805550112", next(card, null).getStringExtra("PHONE_NUMBER"));
        card.findViewById(R.id.edit_contact_layout).performClick();
        // Ann is the second contact signIn adds; the expected lookup URI pairs id 2 with key
        // "key2".
        assertEquals(ContactsContract.Contacts.getLookupUri(2, "key2"), next(card, Intent.ACTION_EDIT).getData());

        StandInState.Account account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        card.findViewById(R.id.block_contact_layout).performClick();
        // Idling lets the confirmation dialog attach before its continue button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ((FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("CustomContactCardDetailFragment"))
                .getDialog().findViewById(R.id.timeline_action_continue).performClick();
        SignedIn.idleUntil(() -> card.findViewById(R.id.unblock_contact_layout).getVisibility() == View.VISIBLE);
        // Blocking the contact blocks both of Ann's numbers, in row order.
        assertEquals(List.of("+14805550111", "+14805550112"), account.blockedNumbers);
        card.findViewById(R.id.unblock_contact_layout).performClick();
        SignedIn.idleUntil(() -> account.blockedNumbers.isEmpty());
        assertEquals(List.of(), account.blockedNumbers);

        // A card for a number with no contact, given through the THREAD_PHONE extra; its create
        // button offers an insert intent prefilled with that number.
        Activity unknown = Robolectric.buildActivity(CustomContactCardActivity.class,
                new Intent(main, CustomContactCardActivity.class).putExtra("THREAD_PHONE", "+14805550199")).setup().get();
        unknown.findViewById(R.id.create_new_contact_view).performClick();
        assertEquals("+14805550199", next(unknown, Intent.ACTION_INSERT).getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** A new message's contact picker opens a card, and the number picked there becomes the recipient. */
    @Test
    public void pickingANumberFromACardAddressesTheNewMessage() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
        compose.findViewById(R.id.compose_message_add_contact).performClick();
        // Idling attaches the picker's list before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = compose.findViewById(R.id.listFragment_recyclerView);
        Activity card = openCard(picker, "Ann Adams");
        RecyclerView phones = card.findViewById(R.id.contact_card_phone_recycler_view);
        layout(phones);
        // A tap on the row itself, not on its call or text button, picks that number and finishes
        // the card with a result.
        phones.getChildAt(1).performClick();
        assertTrue(card.isFinishing());
        // Robolectric does not deliver results on its own; this hands the card's result code and
        // intent to compose for the intent that started the card.
        shadowOf(compose).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Adams", ((TextView) compose.findViewById(R.id.compose_message_contact_bubble_text)).getText().toString());
        // The recipient is the picked second number, not Ann's first.
        assertEquals("+14805550112", compose.thread.getLabel());
    }

    private Activity openCard(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the whole name text; every matching row is clicked.
            if (((TextView) row.findViewById(R.id.itemContact_text)).getText().toString().equals(name)) row.performClick();
        }
        // Building the card from the queued intent gives it the extras the row tap put there.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SignedIn.asActivity(intent), intent).setup().get();
    }

    /** The next screen the activity started, checked to be an intent of the action (when given). */
    private static Intent next(Activity from, String action) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null action skips the check, for intents the caller tells apart by their extras.
        if (action != null) assertEquals(action, intent.getAction());
        return intent;
    }

    private static void layout(RecyclerView list) {
        // measure(0, 0) passes unspecified specs; the fixed 1000x2000-pixel layout then gives the
        // rows room to be created as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private RecyclerView openContactsTab() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_contacts);
        // The tab switch adds the contacts list asynchronously, so the test waits until it is in
        // the view tree.
        SignedIn.idleUntil(() -> main.findViewById(R.id.listFragment_recyclerView) != null);
        return main.findViewById(R.id.listFragment_recyclerView);
    }

    private static String rowTexts(RecyclerView list) {
        layout(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows after the first are set off by "|"; each row gives its letter text, a space and
            // its name.
            rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.itemContact_letter)).getText())
                    .append(" ").append(((TextView) row.findViewById(R.id.itemContact_text)).getText());
        }
        return rows.toString();
    }
}
