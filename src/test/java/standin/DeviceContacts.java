/*
 * Serves the contacts authority from an in-memory SQLite database. install registers the provider;
 * add writes a raw contact and then its data rows through the ContentResolver, which calls insert.
 * insert stores the last ten digits of each phone number in data4. query maps each URI path onto
 * the contacts view or the data_view view, and phone lookup matches numbers by those ten digits. A
 * contact's id is its raw contact's id, update changes only data rows, and delete and getType do
 * nothing.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the device's contacts provider (ContactsContract), which Robolectric does not have. Raw contacts
 * and their data rows in an in-memory SQLite database, read through the contacts, phones, data and phone lookup
 * paths the app queries; one contact per raw contact.
 */
public class DeviceContacts extends ContentProvider {
    /**
     * Created in onCreate; the database lives in memory only, so its rows last only as long as
     * this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the contacts authority. */
    public static void install() {
        // Must run before add or any query, so that the resolver finds a provider for the
        // authority.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with its name and mobile numbers, as the device's contacts app would; returns its id. */
    public static long add(String name, String... numbers) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting empty values creates the raw contact; the returned URI ends with the new row
        // id, which is parsed back here.
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        // One ContentValues serves every row. StructuredName.DISPLAY_NAME and Phone.NUMBER are
        // both the data1 column, so each number overwrites the name while RAW_CONTACT_ID stays.
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String number : numbers) {
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // Passing null as the factory to create gives an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data4 TEXT)");
        // One row per raw contact. display_name comes from its name row, or NULL through the LEFT
        // JOIN when there is none; has_phone_number is 1 when any phone row exists; lookup is
        // "key" followed by the id, so raw contact 7 gets "key7".
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, n.data1 AS display_name, EXISTS (SELECT 1 FROM data p"
                + " WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                + " NULL AS photo_uri, 'key' || r._id AS lookup FROM raw_contacts r LEFT JOIN data n"
                + " ON n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
        // contact_id equals raw_contact_id, which keeps contact ids and raw contact ids the same.
        // The inner join drops data rows whose raw contact is missing.
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name, c.has_phone_number,"
                + " c.photo_uri, c.lookup FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // Projection and selection pass through unchanged, so they must use the view's column
        // names.
        if (path.equals("/contacts")) return db.query("contacts", projection, selection, args, null, null, sortOrder);
        if (path.equals("/data")) return db.query("data_view", projection, selection, args, null, null, sortOrder);
        if (path.equals("/data/phones")) {
            // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen
            // the filter beyond phone rows.
            return db.query("data_view", projection, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection != null ? " AND (" + selection + ")" : ""),
                    args, null, null, sortOrder);
        }
        if (path.startsWith("/phone_lookup/")) {
            // The number is the last path segment, compared by its last ten digits. The caller's
            // selection, args and sort order are ignored here, so "+1 (480) 555-0199" finds a row
            // stored from "4805550199".
            return db.query("contacts", projection, "_id IN (SELECT contact_id FROM data_view WHERE mimetype = ? AND substr(data4, -10) = ?)",
                    new String[]{Phone.CONTENT_ITEM_TYPE, last10(uri.getLastPathSegment())}, null, null, null);
        }
        // Any other path gives a null cursor.
        return null;
    }

    private static String last10(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        // "+14805550199" gives the digits "14805550199", 11 long, so substring(1) yields
        // "4805550199". A number with fewer than ten digits, such as "555-0101", keeps all of
        // them: "5550101".
        return digits.substring(Math.max(0, digits.length() - 10));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean raw = uri.getPath().equals("/raw_contacts");
        // This changes the caller's ContentValues too, so in add each later number overwrites the
        // data4 left by the one before it.
        if (!raw && values.getAsString(Phone.NUMBER) != null) values.put("data4", last10(values.getAsString(Phone.NUMBER)));
        // Naming account_type lets empty values insert a row with that column NULL. A failed
        // insert returns -1, which ends up as the last path segment.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(raw ? "raw_contacts" : "data", "account_type", values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The selection runs against data_view, so callers can filter on contact columns. A null
        // selection becomes the text "WHERE null" and updates no rows.
        return db.update("data", values, "_id IN (SELECT _id FROM data_view WHERE " + selection + ")", args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete removes nothing and always reports 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
