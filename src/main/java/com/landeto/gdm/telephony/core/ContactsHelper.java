package com.landeto.gdm.telephony.core;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account.Account;
import app.account.ContactBook;
import app.account.Phone;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import log.Logger2;
import log.Logs;

/**
 * Reads the device's contacts through the contacts provider (names, numbers, photos, organizations, lookup keys)
 * and keeps the contacts the app writes there: the number the device dials for an outgoing business call,
 * named after the callee, and the business line's numbers, named as business calls.
 */
public class ContactsHelper {
    private static ContactsHelper instance;
    private static final Logger2 log = Logs.getLogger(ContactsHelper.class);
    private final Context context;

    /** A device contact found by one of its numbers. */
    public static class ContactMatch {
        public final String id;
        public final String name;
        public final boolean hasPhoto;
        /** Matches are looked up in the device's contacts provider, so each one is there. */
        public final boolean inDeviceContacts = true;

        ContactMatch(String id, String name, boolean hasPhoto) {
            this.id = id;
            this.name = name;
            this.hasPhoto = hasPhoto;
        }
    }

    private ContactsHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ContactsHelper(context.getApplicationContext());
    }

    public static ContactsHelper getInstance() {
        return instance;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /** First row's first column of a query, or null when nothing matches or the contacts cannot be read. */
    private String queryString(Uri uri, String column, String selection, String... args) {
        try (Cursor c = resolver().query(uri, new String[]{column}, selection, args, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (SecurityException e) {
            log.warn("No permission to read contacts");
            return null;
        }
    }

    public ContactMatch getNameFromNumber(String number) {
        if (number == null || number.isEmpty()) return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor c = resolver().query(uri, projection, null, null, null)) {
            if (c == null || !c.moveToFirst()) return null;
            return new ContactMatch(c.getString(0), c.getString(1), c.getString(2) != null);
        } catch (SecurityException e) {
            log.warn("No permission to read contacts");
            return null;
        }
    }

    public String getIdFromNumber(String number) {
        ContactMatch match = getNameFromNumber(number);
        return match != null ? match.id : null;
    }

    public String getNameFromId(String id) {
        return queryString(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID + "=?", id);
    }

    public String getLookupKeyFromId(String id) {
        return queryString(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts._ID + "=?", id);
    }

    public String getOrganizationFromId(String id) {
        return queryString(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
    }

    public List<Phone> getPhonesById(String id) {
        List<Phone> phones = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
        try (Cursor c = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null)) {
            while (c != null && c.moveToNext()) phones.add(new Phone(c.getString(0), c.getInt(1)));
        } catch (SecurityException e) {
            log.warn("No permission to read contacts");
        }
        return phones;
    }

    /** The contact with the id, built as the contact screens build it: (id, name, phones). */
    public ContactBook getContactById(String id) {
        return new ContactBook(id, getNameFromId(id), getPhonesById(id));
    }

    /** The device contact that has the number now; when none has it, one with an empty name and just the number. */
    public ContactBook updateContactObject(String number) {
        String id = getIdFromNumber(number);
        return id != null ? getContactById(id) : new ContactBook("", "", new ArrayList<>(List.of(new Phone(number, 1))));
    }

    public Uri getDisplayPhotoUriFromContactId(long contactId) {
        String photo = queryString(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts._ID + "=?", String.valueOf(contactId));
        return photo != null ? Uri.parse(photo) : null;
    }

    public Uri getDisplayPhotoUriFromPhoneNumber(String number) {
        String id = getIdFromNumber(number);
        return id != null ? getDisplayPhotoUriFromContactId(Long.parseLong(id)) : null;
    }

    public Drawable getDrawableForContactWithId(long contactId) {
        String id = String.valueOf(contactId);
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver(), contactUri)) {
            return in != null ? Drawable.createFromStream(in, id) : null;
        } catch (Exception e) {
            log.warn("No photo for contact " + id);
            return null;
        }
    }

    /** The upper-case first letter of a name, or null when the name does not start with a letter. */
    public String getLetterForContact(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) return null;
        return name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /** The text of a shared contact card (vCard). */
    public String getContactCardData(Uri uri, ContentResolver contentResolver) {
        try (InputStream in = contentResolver.openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("Cannot read contact card " + uri, e);
            return null;
        }
    }

    /** Shows a received vCard file: its display name in the text view and its photo, if it has one, in the image. */
    public void buildContactCard(File file, TextView textView, ImageView imageView) {
        try {
            VCard card = Ezvcard.parse(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).first();
            textView.setText(VCardDisplayNameResolver.getInstance().getDisplayName(card, context.getString(R.string.default_contact_card_title)));
            if (!card.getPhotos().isEmpty() && card.getPhotos().get(0).getData() != null) {
                Photo photo = card.getPhotos().get(0);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(photo.getData(), 0, photo.getData().length));
            }
        } catch (Exception e) {
            log.error("Cannot read contact card " + file, e);
        }
    }

    /** The vCard's numbers as phones, typed as the contacts provider types them. */
    public List<Phone> convertToPhone(List<Telephone> telephones) {
        List<Phone> phones = new ArrayList<>();
        for (Telephone t : telephones) {
            int type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
            if (t.getTypes().contains(TelephoneType.CELL)) type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            else if (t.getTypes().contains(TelephoneType.WORK)) type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            else if (t.getTypes().contains(TelephoneType.HOME)) type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            String number = t.getText() != null ? t.getText() : String.valueOf(t.getUri());
            phones.add(new Phone(number, type));
        }
        return phones;
    }

    /** Marks the selected account's business number in the device's contacts, so its calls show as business calls. */
    public void syncContacts() {
        Account account = SelectedAccountManager.getInstance().getSelectedAccount();
        if (account != null && account.getPhoneNumber() != null && !account.getPhoneNumber().isEmpty()) {
            saveContact(account.getPhoneNumber(), context.getString(R.string.business_call_contact_name));
        }
    }

    /** Names the number an expected inbound call comes from as a business call. */
    public void updateBusinessCallContactBeforeInboundCall(String number) {
        saveContact(number, context.getString(R.string.business_call_contact_name));
    }

    /** Names the switchboard number the device is about to dial after the callee (its contact name, else its number). */
    public void updateContactBeforeOutboundCall(String switchboardNumber, String formattedNumber) {
        ContactMatch callee = getNameFromNumber(formattedNumber);
        String name = callee != null && callee.name != null ? callee.name : formattedNumber;
        saveContact(switchboardNumber, context.getString(R.string.outbound_call_contact_name, name));
    }

    /** Renames the contact that has the number, or adds one with the number and the name. */
    private void saveContact(String number, String name) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String id = getIdFromNumber(number);
        try {
            if (id != null) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                                new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
            } else {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
            }
            resolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            log.error("Cannot save contact " + number, e);
        }
    }
}
