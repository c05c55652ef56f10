/*
 * Lists the device's contacts sorted by display name, offers a toolbar search, and asks for the
 * contacts permission when it is missing. Queries go through the static contactQuery with
 * selection strings built here. refreshContacts loads the full list into the adapter.
 * searchContacts narrows the list by name and, for input that looks like a phone number, adds a
 * second query over phone rows, merging both into one cursor. SearchActionListener forwards
 * typing, submits and collapse. During a search the adapter holds the full-list cursor pending and
 * gets it back on collapse. showResults, showNoResults and showPermissionPrompt switch which views
 * are visible.
 */
package app.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContentQuery;
import com.landeto.gdm.telephony.core.CursorQueryExecutor;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.ui.BaseMessageFragment;
import com.landeto.gdm.telephony.ui.contacts.CustomContactCardActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import app.account.ContactBook;
import app.contacts2.PhoneUtils;
import app.ui.theme.AppFont;
import decoration.DividerDecoration;
import log.Logger2;
import log.Logs;
import model.DataChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link Fragment} that displays contacts from a list.
 */
public class ContactsFragment extends BaseMessageFragment implements ContactsSearchListener {

    private static Logger2 logger = Logs.getLogger(ContactsFragment.class);

    /**
     * Public, static and not final, so a reassignment changes the executor for every instance at
     * once.
     */
    public static ContentQuery contactQuery = new CursorQueryExecutor();

    /**
     * Matches text made only of digits, plus signs, parentheses, hyphens and whitespace, such as
     * "+1 (555) 010-2000"; any letter fails the match.
     */
    private static final Pattern phonePattern = Pattern.compile("^[0-9+()\\-\\s]+$");


    private ContactsAdapter adapter;

    private RecyclerView contactsList;

    private TextView emptyStateText;

    private GdmUXCoreFontTextView permissionText;

    private View separatorTop;

    private TextView infoText;

    private GdmUXCoreFontTextView settingsButton;

    private Activity activity;

    private Toolbar toolbar;

    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    private MenuItem searchMenuItem;

    /**
     * Appends to baseSelection an OR of substring matches on data4 and data1. For filter "555" and
     * an empty base, the result is " AND (data4 like '%555%'  OR data1 like '%555%' )", which
     * queryContactsByUri then places after its display-name condition.
     */
    private String buildSearchSelection(String filter, String baseSelection) {
        String encodedFilter = filter;

        return baseSelection + " AND (data4 like '%" +
                encodedFilter + "%' " +
                " OR data1 like '%" + encodedFilter + "%' " +
                ")";
    }

    /**
     * Opens the app's settings.
     */
    private void openAppSettings() {
        // Opens the system details screen for this app's package, where the contacts permission
        // can be granted after a denial.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + TelephonyApp.getAppContext().getPackageName())));
    }

    /**
     * The whole filter must match, and the pattern needs at least one character, so an empty
     * filter is not a phone number.
     */
    private boolean isPhoneNumber(String filter) {
        Matcher match = phonePattern.matcher(filter);
        return match.matches();
    }

    /**
     * Returns a new instance of ContactsFragment.
     */
    public static ContactsFragment newInstance(final Boolean shouldAskForContactsPermission) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        // Read back by shouldAskForPermission. A null Boolean would throw here when it is unboxed.
        args.putBoolean("ask_for_contacts_permission", shouldAskForContactsPermission);
        fragment.setArguments(args);
        return fragment;
    }

    private void configureToolbar() {
        // Only an AppCompatActivity gets toolbar setup. The toolbar becomes the support action bar
        // only when the activity has none, and the up arrow and title are then applied to
        // whichever bar is active.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.uxcore_white));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

            androidx.appcompat.app.AppCompatActivity baseActivity = (androidx.appcompat.app.AppCompatActivity) activity;

            if (baseActivity.getSupportActionBar() == null) {
                baseActivity.setSupportActionBar(toolbar);
            }

            androidx.appcompat.app.ActionBar actionBar = baseActivity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.compose_message_contacts_title);
        }
     }

    /**
     * Defaults to true when there are no arguments or the key is absent, so a fragment created
     * without newInstance still asks.
     */
    private Boolean shouldAskForPermission() {
            Bundle args = getArguments();
            return args == null || args.getBoolean("ask_for_contacts_permission", true);
    }

    /**
     * resId goes into both the empty-state and permission texts, but showNoResults makes only the
     * empty-state text visible.
     */
    private void showResultsOrMessage(int count, int resId){
        if (count > 0) {
            showResults();
        } else {
            showNoResults();
            permissionText.setText(resId);
            emptyStateText.setText(resId);
        }
    }

    /**
     * The search item can be shown only after onCreateOptionsMenu has set searchMenuItem.
     */
    private void showResults() {
        contactsList.setVisibility(View.VISIBLE);
        separatorTop.setVisibility(View.VISIBLE);
        emptyStateText.setVisibility(View.INVISIBLE);
        permissionText.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        if(searchMenuItem != null){
            searchMenuItem.setVisible(true);
        }
    }

    private void showPermissionPrompt() {
        permissionText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        contactsList.setVisibility(View.GONE);
        separatorTop.setVisibility(View.GONE);
        if(searchMenuItem != null){
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * Leaves the search item's visibility unchanged, so search stays available when a query finds
     * nothing.
     */
    private void showNoResults() {
        emptyStateText.setVisibility(View.VISIBLE);
        separatorTop.setVisibility(View.VISIBLE);
        contactsList.setVisibility(View.GONE);
        permissionText.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
    }

    @Override
    public void onSearchTextChanged(String filter) {
        filterContacts(filter);
    }

    @Override
    public void onSearchExpanded() {

    }

    /**
     * Restores the cursor the adapter has held since the search began, if any, then sets
     * visibility from the row count of whichever cursor is now current.
     */
    @Override
    public void onSearchCollapsed() {
        adapter.releasePendingCursor();
        showResultsOrMessage(adapter.getItemCount(),R.string.FragmentContacts_empty);
    }

    @Override
    public void filterContacts(String filter) {
        // searchContacts returns null when a query fails, and that counts as zero rows.
        Cursor contactsCursor = searchContacts(filter);
        showResultsOrMessage(contactsCursor == null ? 0 : contactsCursor.getCount(), R.string.FragmentContacts_no);
        //mark as pending and don't actually release contactsCursor until onSearchCollapsed
        adapter.setCursor(contactsCursor);
    }

    public Cursor queryContacts(final String filter) {
      return queryContactsByUri(filter, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID);
    }

    /**
     * filter is appended as raw SQL after the display-name condition, so it must be empty or start
     * with " AND". contactId names the id column; it is also the first projection column, which
     * ContactsAdapter reads as column 0.
     */
    public Cursor queryContactsByUri(final String filter, Uri uri, String contactId) {

        final String[] projection = new String[] {contactId, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        // Example: filter " AND display_name like '%an%'" yields "((display_name IS NOT NULL) AND
        // (display_name != ''))  AND display_name like '%an%'".
        String selection = String.format("((%1$s IS NOT NULL) AND (%1$s != '')) %2$s",
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, filter);

        Cursor cursor = null;

        // Any exception from the query is logged and turns into a null cursor, which callers treat
        // as no rows.
        try {
            // COLLATE LOCALIZED sorts names for the device language. This keeps rows that share an
            // initial together for the adapter's letter headers.
            cursor = contactQuery.query(activity, uri, projection, selection, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (Exception e1) {
            logger.error("error loading contacts:" + e1.getMessage(), e1);
        }

        return cursor;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs contactsList, which onCreateView assigns. refreshContacts skips the adapter while
        // it is still null.
        this.adapter = new ContactsAdapter(getActivity(), this);
        contactsList.setAdapter(this.adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first so that the contacts menu does not stack on items
        // already in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_contacts, menu);

        // searchMenuItem and searchItem refer to the same menu item.
        searchMenuItem = menu.findItem(R.id.menu_action_search);
        final MenuItem searchItem = menu.findItem(R.id.menu_action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            MenuItemCompat.setActionView(searchMenuItem, searchView);
            // A single SearchActionListener receives both the query text events and the expand and
            // collapse events, and forwards them to this fragment.
            final SearchActionListener searchActionListener = new SearchActionListener(this, toolbar);
            searchView.setOnQueryTextListener(searchActionListener);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,searchActionListener);

            TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);

            if(activity != null) {
                textView.setTextColor(ContextCompat.getColor(activity,R.color.colorActionBarText));
                textView.setHintTextColor(ContextCompat.getColor(activity,R.color.colorTabIndicatorInactive));
            }
        }
        // Search is offered only with read permission, since without it there is nothing to
        // filter.
        if (PermissionManager.getInstance().hasReadContactsPermission()) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
        // Stops the analytics timing for TimelineThreads_Contacts once the menu is built.
        this.analytics.endTiming(NavigationPath.TimelineThreads_Contacts);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contactsView = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        activity = getActivity();
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        configureToolbar();

        emptyStateText = (TextView) contactsView.findViewById(R.id.contactsFragment_noResultText);

        contactsList = (RecyclerView) contactsView.findViewById(R.id.listFragment_recyclerView);
        contactsList.setContentDescription(getString(R.string.content_desc_contacts_recycler));
        contactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsList.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.divider));

        permissionText = (GdmUXCoreFontTextView) contactsView.findViewById(R.id.listFragment_noResultText);
        permissionText.setText(R.string.FragmentContacts_noPerms);
        permissionText.setFont(AppFont.BOING_BLACK);
        separatorTop = contactsView.findViewById(R.id.listFragment_separator_top);
        infoText = (TextView) contactsView.findViewById(R.id.listFragment_informationText);
        // The help string is parsed as HTML, so its markup renders as styled text.
        infoText.setText(Html.fromHtml(getString(R.string.FragmentContacts_permsHelp)));

        infoText.setPadding(getResources().getDimensionPixelSize(R.dimen.fragment_contacts_perms_info_padding),
                            infoText.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.fragment_contacts_perms_info_padding),
                            infoText.getPaddingBottom());

        settingsButton = (GdmUXCoreFontTextView) contactsView.findViewById(R.id.settings_button);
        settingsButton.setFont(AppFont.BOING_BLACK);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        });

        // Asks only when the arguments allow it and read permission is missing. Request code 100
        // ties the answer to onRequestPermissionsResult.
        if (shouldAskForPermission() && !PermissionManager.getInstance().hasReadContactsPermission()) {
            showPermissionPrompt();
            requestPermissions(new String[] { android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS }, 100);
        }

        return contactsView;
    }

    /**
     * Reloads the full contact list on any DataChangedEvent. Delivery depends on the registration
     * made in onStart.
     */
    public void onEventMainThread(DataChangedEvent event) {
        refreshContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only the first grant result decides which branch runs, and both analytics actions
            // are sent together.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // now that permission has been granted...load up the contacts
                showResults();
                refreshContacts();
                AnalyticsTracker.getInstance().trackAction("permission.write.contacts.approved");
                AnalyticsTracker.getInstance().trackAction("permission.read.contacts.approved");
            } else {
                showPermissionPrompt();
                AnalyticsTracker.getInstance().trackAction("permission.write.contacts.denied");
                AnalyticsTracker.getInstance().trackAction("permission.read.contacts.denied");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the menu runs onCreateOptionsMenu again. Collapsing the search item ends any
        // search still open, and through SearchActionListener that restores the full list.
        activity.invalidateOptionsMenu();
        if(searchMenuItem != null) {
            if (PermissionManager.getInstance().hasReadContactsPermission()) {
                searchMenuItem.setVisible(true);
                MenuItemCompat.collapseActionView(searchMenuItem);
            } else {
                searchMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop, so events arrive only while the fragment is
        // started.
        ClientRegistry.getContacts().register(this);
        ClientRegistry.getNetwork().register(this);

        // Reloads on every start so that changes made while the fragment was stopped appear.
        refreshContacts();
    }

    @Override
    public void onStop() {
        super.onStop();
        ClientRegistry.getContacts().unregister(this);
        ClientRegistry.getNetwork().unregister(this);
    }

    public void openContact(ContactBook contact) {
        // A contact with no phone entries gets a dialog instead of the detail screen.
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved.
        if (contact.getEntries().size() == 0) {
            NoContactsDialogFragment dlg = NoContactsDialogFragment.newInstance(contact);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(dlg, getString(R.string.DlgNumbers_content));
            ft.commitAllowingStateLoss();
        } else {
            Intent openContactDetail = new Intent(getActivity(), CustomContactCardActivity.class);
            openContactDetail.putExtra("CONTACT_NAME", contact.getId());
            openContactDetail.putExtra("CONTACT_ID", contact.getName());
            // The detail screen opens on the contact's first phone entry.
            openContactDetail.putExtra("THREAD_PHONE", contact.getEntries().get(0).getPhoneNumber());
            getActivity().startActivity(openContactDetail);
        }
    }

    public void refreshContacts() {

        // An empty filter selects every contact with a non-empty display name. The adapter closes
        // the cursor it replaces, so the full list keeps one open cursor at a time.
        Cursor cursor = queryContacts("");

        if(adapter != null) {
            adapter.replaceCursor(cursor);
        }

        // Permission is checked after the query, and without it the prompt is shown whatever the
        // cursor holds. Before onCreateView, contactsList is null and visibility is left
        // unchanged.
        if (!PermissionManager.getInstance().hasReadContactsPermission()) {
            showPermissionPrompt();
        } else if (contactsList != null) {
            if (cursor != null && cursor.getCount() > 0) {
                showResults();
            } else {
                showNoResults();
            }
        }
    }

    public Cursor searchContacts(final String filterValue) {
        // Single quotes are doubled for the SQL literal, so "O'Neil" becomes "O''Neil". The name
        // match is a substring match on display_name.
        String filter = filterValue.trim();
        Cursor contactsCursor = queryContacts(String.format(" AND %1$s like '%%%2$s%%'",
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, filter.replace("'", "''")));

        Cursor phoneCursor = null;

        // The phone query runs only when the filter is made of the allowed characters. Contacts
        // already found by name are excluded from it, so they are not listed twice.
        if (isPhoneNumber(filter)) {
            final List<String> contactIds = new ArrayList<>();
            String idPrefix = "";
            if (contactsCursor != null && contactsCursor.getCount() > 0) {
                // A fresh cursor starts before the first row. This loop leaves it past the last
                // row, and the adapter later repositions it with moveToPosition.
                while (contactsCursor.moveToNext()) {
                    String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    //Make sure we aren't adding null values, or strings filled with white space
                    if (contactId != null && !contactId.trim().equals("")){
                        contactIds.add(contactId);
                    }
                }
            }

            if (!contactIds.isEmpty()) {
                // Example: ids 3 and 7 give " AND contact_id NOT IN ('3', '7')".
                idPrefix = String.format(" AND %1$s NOT IN ('%2$s')", ContactsContract.CommonDataKinds.Phone.CONTACT_ID, TextUtils.join("', '", contactIds));
            }

            // The stripped number, not the raw filter, goes into the phone-row match.
            String searchNumber = PhoneUtils.stripNonDialable(filter);
            Uri filterUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String filterSelection = buildSearchSelection(searchNumber, idPrefix);
            // Queries phone data rows with CONTACT_ID as the id column, so each matching number of
            // a contact is its own row.
            phoneCursor = queryContactsByUri(filterSelection, filterUri, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        }

        // No phone query, or a failed one, returns the name results alone, which may be null. No
        // name rows returns the phone results alone, after closing the empty name cursor.
        // Otherwise both are merged, with phone rows first.
        if (phoneCursor == null) {
            return contactsCursor;
        }
        if (contactsCursor == null || contactsCursor.getCount() == 0) {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            return phoneCursor;
        }

        return new MergeCursor(new Cursor[] {phoneCursor, contactsCursor});
    }
}
