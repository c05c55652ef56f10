/*
 * Holds a named contact book with an id, a list of phone entries and, when it is built from a
 * vCard, the parsed VCard. toContactEntry turns the book into a ContactEntry using its first phone
 * number.
 */
package app.account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class ContactBook  {
    private String name;
    private String id;
    private List<Phone> entries;

    private VCard vcard;

    public ContactBook(final String name, final String id, List<Phone> entries) {
        this.name = name;
        this.id = id;
        this.entries = entries;
    }

    public ContactBook(final String name, final String id) {
        this(name, id, new ArrayList<Phone>());
    }

    public VCard getVCard() {
        return vcard;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }



    public List<Phone> getEntries() {
        return entries;
    }

    /**
     * Passes id, name and the first entry's phone number to the three-argument ContactEntry
     * constructor, in that order. With no entries, the third argument is null.
     */
    public ContactEntry toContactEntry() {
        String firstNumber = null;

        if (!entries.isEmpty()){
            firstNumber = entries.get(0).getPhoneNumber();
        }

        return new ContactEntry(id, name, firstNumber);
    }

    /**
     * Leaves name null, so getName and toContactEntry see a null name for books built this way.
     */
    public ContactBook(final String id, final List<Phone> entries, final VCard vcard) {
        this.id = id;
        this.entries = entries;
        this.vcard = vcard;
    }
}
