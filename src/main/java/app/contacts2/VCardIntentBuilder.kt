/*
 * Turns an ez-vcard VCard into extras on a contacts insert Intent. populateIntent runs one helper
 * per vCard property kind. The name and the first postal address go straight into Intent extras.
 * Every other property becomes a ContentValuesBuilder row in a shared list. After all helpers have
 * run, each row is converted to ContentValues and the list is stored as the insert DATA extra.
 * CacheMapper supplies the numeric type and protocol codes for emails, phones, addresses, URLs and
 * IMs.
 */
package app.contacts2

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract
import android.text.TextUtils
import ezvcard.VCard
import java.text.SimpleDateFormat
import java.util.Locale

class VCardIntentBuilder private constructor() {

    companion object {
        /**
         * The class has no fields, so one shared instance serves every caller.
         */
        @JvmStatic
        val sharedInstance = VCardIntentBuilder()
    }

    /**
     * Holds one contact data row and skips empty inputs, so a row can end up holding no values at
     * all.
     */
    private class ContentValuesBuilder(private val contentType: String?) {
        private val values: ContentValues = ContentValues()

        fun toContentValues(): ContentValues {
            // MIMETYPE is added only at conversion and only if some value was stored. An
            // organization row with no units and no title therefore comes out as an empty
            // ContentValues.
            if (values.size() > 0 && contentType != null) {
                putString(ContactsContract.Data.MIMETYPE, contentType)
            }
            return values
        }

        fun putInt(key: String, value: Int) {
            values.put(key, value)
        }

        fun putString(key: String, value: String) {
            // Null or empty strings are skipped, so that column is simply absent from the row.
            if (TextUtils.isEmpty(value)) return

            values.put(key, value)
        }

        fun putBytes(key: String, value: ByteArray?) {
            if (value == null) return

            values.put(key, value)
        }
    }

    private fun putPostalAddress(intent: Intent, card: VCard) {
        val addresses = card.addresses
        if (addresses.isNullOrEmpty()) {
            return
        }

        // Only the first address is used, because the insert Intent has room for just one POSTAL
        // extra.
        val address = addresses[0]

        val postal = address.streetAddressFull
        val postalType = CacheMapper.getInstance().postalType(address)

        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal)
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, postalType)
    }

    private fun putBirthdays(list: MutableList<ContentValuesBuilder>, card: VCard) {
        // The formatter is created on each call, since SimpleDateFormat instances are not meant to
        // be shared across threads. Locale.US keeps the digits ASCII, so a date of 5 March 1990
        // becomes "1990-03-05".
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        val birthdays =
            (card.birthdays ?: listOf()).filter { it.date != null }
        for (birthday in birthdays) {
            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            builder.putInt(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
            val date = dateFormat.format(birthday.date)
            builder.putString(ContactsContract.CommonDataKinds.Event.START_DATE, date)
            list.add(builder)
        }
    }

    private fun putEmails(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val emails =
            (card.emails ?: listOf()).filter { !it.value.isNullOrEmpty() }
        for (email in emails) {
            val emailType = CacheMapper.getInstance().emailType(email)
            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            builder.putString(ContactsContract.CommonDataKinds.Email.ADDRESS, email.value)
            builder.putInt(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
            list.add(builder)
        }
    }

    private fun putIms(list: MutableList<ContentValuesBuilder>, card: VCard) {
        // Each map entry pairs an extended property name with a protocol code, which is converted
        // to Int. Every matching extended property then yields one IM row.
        val protocols =
            CacheMapper.getInstance().imProtocols()
        for ((key, protocol1) in protocols) {
            val protocol = protocol1.toInt()
            for (property in card.getExtendedProperties(key)) {
                val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                // The cast assumes the extended property's value is a String.
                builder.putString(ContactsContract.CommonDataKinds.Im.DATA, property.value as String)
                builder.putInt(ContactsContract.CommonDataKinds.Im.PROTOCOL, protocol)
                list.add(builder)
            }
        }

        val impps = card.impps
        // IMPP properties add further IM rows after the extended-property rows. Their protocol
        // code is looked up from impp.protocol.
        for (impp in impps) {
            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
            builder.putString(ContactsContract.CommonDataKinds.Im.DATA, impp.handle)
            builder.putInt(ContactsContract.CommonDataKinds.Im.PROTOCOL, CacheMapper.getInstance().imProtocol(impp.protocol))
            list.add(builder)
        }
    }

    private fun putFormattedName(intent: Intent, card: VCard) {
        val name = card.formattedName
        // If the card has no formatted name, the NAME extra is set to null.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name?.value)
    }

    private fun putNotes(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val notes =
            (card.notes ?: listOf()).filter { !it.value.isNullOrEmpty() }
        for (note in notes) {
            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
            builder.putString(ContactsContract.CommonDataKinds.Note.NOTE, note.value)
            list.add(builder)
        }
    }

    private fun putOrganization(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)

        val organization = card.organization
        // Organization units fill columns by position. With four units, the fourth is dropped.
        // With two units, OFFICE_LOCATION stays unset.
        organization?.let { organizations ->
            val columns = arrayOf(
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION
            )

            val values = organizations.values
            // Only as many units as there are columns can be stored
            for (i in 0 until minOf(values.size, columns.size)) {
                builder.putString(columns[i], values[i])
            }
        }

        val titles = card.titles
        // Only the first title is stored, in the same row as the organization units.
        if (titles.isNotEmpty()) {
            builder.putString(ContactsContract.CommonDataKinds.Organization.TITLE, titles[0].value)
        }

        // This row is added even when it is empty. toContentValues then leaves out its MIMETYPE.
        list.add(builder)
    }

    private fun putPhones(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val phones =
            (card.telephoneNumbers ?: listOf()).filter { !it.text.isNullOrEmpty() }
        for (phone in phones) {
            val phoneType = CacheMapper.getInstance().phoneType(phone)

            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            builder.putString(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.text)
            builder.putInt(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
            list.add(builder)
        }
    }

    private fun putPhotos(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val photos =
            (card.photos ?: listOf()).filter { it.data?.isNotEmpty() == true }
        for (photo in photos) {
            val data = photo.data

            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
            builder.putBytes(ContactsContract.CommonDataKinds.Photo.PHOTO, data)
            list.add(builder)
        }
    }

    private fun putUrls(list: MutableList<ContentValuesBuilder>, card: VCard) {
        val urls =
            (card.urls ?: listOf()).filter { !it.value.isNullOrEmpty() }
        for (url in urls) {
            // The website type code is derived from the URL's type parameter, not from its value.
            val urlType = CacheMapper.getInstance().urlType(url.type)
            val builder = ContentValuesBuilder(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
            builder.putString(ContactsContract.CommonDataKinds.Website.URL, url.value)
            builder.putInt(ContactsContract.CommonDataKinds.Website.TYPE, urlType)
            list.add(builder)
        }
    }

    /**
     * The order of these calls sets the order of rows in the DATA list. The name and the postal
     * address are written to the Intent directly, not as rows.
     */
    fun populateIntent(intent: Intent, vcard: VCard) {
        val builders = mutableListOf<ContentValuesBuilder>()

        putFormattedName(intent, vcard)
        putPhones(builders, vcard)
        putEmails(builders, vcard)
        putPostalAddress(intent, vcard)
        putIms(builders, vcard)
        putBirthdays(builders, vcard)
        putUrls(builders, vcard)
        putNotes(builders, vcard)
        putPhotos(builders, vcard)
        putOrganization(builders, vcard)

        // The contacts insert DATA extra takes an ArrayList of ContentValues, one entry per data
        // row.
        val cvs = ArrayList<ContentValues>()
        for (builder in builders) {
            cvs.add(builder.toContentValues())
        }
        intent.putExtra(ContactsContract.Intents.Insert.DATA, cvs)
    }
}
