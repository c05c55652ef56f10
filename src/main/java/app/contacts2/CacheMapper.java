/*
 * A single shared instance translates vCard property types into ContactsContract.CommonDataKinds
 * type constants, so each field of a parsed card is written with the matching provider type.
 * Instant messaging is covered two ways: imProtocols maps extended property names to protocol
 * codes stored as strings, and imProtocol maps an IMPP URI scheme to the code. Each lookup falls
 * back to the provider's custom or other type when nothing matches.
 */
package app.contacts2;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.LinkedHashMap;
import java.util.Map;

import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

/**
 * Maps vCard types (address, e-mail, phone, URL, instant messaging) to the contacts provider's type codes,
 * for adding a received contact card to the device's contacts.
 */
public class CacheMapper {
    /**
     * The instance is created when the class loads, and the private constructor leaves getInstance
     * as the only way to get it.
     */
    private static final CacheMapper instance = new CacheMapper();

    /** The vCard extended properties of instant messaging handles and their protocol codes (as text). */
    private final Map<String, String> imProtocols = new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating imProtocols visits X-AIM first and
     * X-JABBER last.
     */
    private CacheMapper() {
        imProtocols.put("X-AIM", String.valueOf(CommonDataKinds.Im.PROTOCOL_AIM));
        imProtocols.put("X-MSN", String.valueOf(CommonDataKinds.Im.PROTOCOL_MSN));
        imProtocols.put("X-YAHOO", String.valueOf(CommonDataKinds.Im.PROTOCOL_YAHOO));
        imProtocols.put("X-SKYPE-USERNAME", String.valueOf(CommonDataKinds.Im.PROTOCOL_SKYPE));
        imProtocols.put("X-QQ", String.valueOf(CommonDataKinds.Im.PROTOCOL_QQ));
        imProtocols.put("X-GOOGLE-TALK", String.valueOf(CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK));
        imProtocols.put("X-ICQ", String.valueOf(CommonDataKinds.Im.PROTOCOL_ICQ));
        imProtocols.put("X-JABBER", String.valueOf(CommonDataKinds.Im.PROTOCOL_JABBER));
    }

    public static CacheMapper getInstance() {
        return instance;
    }

    /**
     * Returns the map itself, so a caller that changes it changes it for every user of the shared
     * instance.
     */
    public Map<String, String> imProtocols() {
        return imProtocols;
    }

    /** The protocol of an IMPP URI scheme (aim, msn, ymsgr, skype, qq, gtalk, icq, xmpp); custom otherwise. */
    public int imProtocol(String scheme) {
        if (scheme == null) return CommonDataKinds.Im.PROTOCOL_CUSTOM;
        // Matching ignores case, so "XMPP" and "xmpp" both give PROTOCOL_JABBER.
        switch (scheme.toLowerCase()) {
            case "aim": return CommonDataKinds.Im.PROTOCOL_AIM;
            case "msn": return CommonDataKinds.Im.PROTOCOL_MSN;
            case "ymsgr": return CommonDataKinds.Im.PROTOCOL_YAHOO;
            case "skype": return CommonDataKinds.Im.PROTOCOL_SKYPE;
            case "qq": return CommonDataKinds.Im.PROTOCOL_QQ;
            case "gtalk": return CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
            case "icq": return CommonDataKinds.Im.PROTOCOL_ICQ;
            case "xmpp": return CommonDataKinds.Im.PROTOCOL_JABBER;
            default: return CommonDataKinds.Im.PROTOCOL_CUSTOM;
        }
    }

    /**
     * HOME wins when an address lists both HOME and WORK, and an address with neither is
     * TYPE_OTHER.
     */
    public int postalType(Address address) {
        if (address.getTypes().contains(AddressType.HOME)) return CommonDataKinds.StructuredPostal.TYPE_HOME;
        if (address.getTypes().contains(AddressType.WORK)) return CommonDataKinds.StructuredPostal.TYPE_WORK;
        return CommonDataKinds.StructuredPostal.TYPE_OTHER;
    }

    /**
     * Same order as postalType: HOME first, then WORK, otherwise TYPE_OTHER.
     */
    public int emailType(Email email) {
        if (email.getTypes().contains(EmailType.HOME)) return CommonDataKinds.Email.TYPE_HOME;
        if (email.getTypes().contains(EmailType.WORK)) return CommonDataKinds.Email.TYPE_WORK;
        return CommonDataKinds.Email.TYPE_OTHER;
    }

    /**
     * Types are checked in this order: FAX, PAGER, CELL, plain WORK, then HOME. WORK only changes
     * the fax and mobile results, so WORK with CELL gives TYPE_WORK_MOBILE, WORK with HOME gives
     * TYPE_WORK, and FAX without WORK gives TYPE_FAX_HOME even when HOME is absent.
     */
    public int phoneType(Telephone phone) {
        boolean work = phone.getTypes().contains(TelephoneType.WORK);
        if (phone.getTypes().contains(TelephoneType.FAX)) return work ? CommonDataKinds.Phone.TYPE_FAX_WORK : CommonDataKinds.Phone.TYPE_FAX_HOME;
        if (phone.getTypes().contains(TelephoneType.PAGER)) return CommonDataKinds.Phone.TYPE_PAGER;
        if (phone.getTypes().contains(TelephoneType.CELL)) return work ? CommonDataKinds.Phone.TYPE_WORK_MOBILE : CommonDataKinds.Phone.TYPE_MOBILE;
        if (work) return CommonDataKinds.Phone.TYPE_WORK;
        if (phone.getTypes().contains(TelephoneType.HOME)) return CommonDataKinds.Phone.TYPE_HOME;
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    /** The website type of a URL's TYPE parameter (home, work, blog, profile, homepage); other otherwise. */
    public int urlType(String type) {
        // A missing TYPE parameter and any value not listed, such as "portfolio", both map to
        // TYPE_OTHER.
        if (type == null) return CommonDataKinds.Website.TYPE_OTHER;
        switch (type.toLowerCase()) {
            case "home": return CommonDataKinds.Website.TYPE_HOME;
            case "work": return CommonDataKinds.Website.TYPE_WORK;
            case "blog": return CommonDataKinds.Website.TYPE_BLOG;
            case "profile": return CommonDataKinds.Website.TYPE_PROFILE;
            case "homepage": return CommonDataKinds.Website.TYPE_HOMEPAGE;
            default: return CommonDataKinds.Website.TYPE_OTHER;
        }
    }
}
