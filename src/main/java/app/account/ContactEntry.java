/*
 * Holder of a contact's name, email and label, with no setters. The one-argument constructor sets
 * only the label and leaves name and email null.
 */
package app.account;

public class ContactEntry {
    private String name;
    private String email;
    private String label;
    public ContactEntry(String n, String e, String l) {
        name = n;
        email = e;
        label = l;
    }

    public ContactEntry(String deviceContactLabel)
    {
        label = deviceContactLabel;
        name = null;
        email = null;
    }

    public String getEmail() {
        return email;
    }


    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
