/*
 * Holds a shared, mutable selection state: a phone number, a list of number picker items, the
 * selected item and its index. resetInstance or setInstance(null) creates a fresh instance, and
 * setInstance with an object installs that object. getInstance returns null before either call.
 */
package com.landeto.gdm.telephony.core;

import java.util.List;

import numberpicker.NumberPickerItem;

public class SessionState {
    private static SessionState instance;

    private String phoneNumber;
    private List<NumberPickerItem> contacts;
    private NumberPickerItem selected;
    /**
     * The index is -1 both when the object is created and after clear, so the two states match.
     */
    private int index = -1;

    public static SessionState getInstance() {
        return instance;
    }

    public static void resetInstance() {
        setInstance(null);
    }

    public static void setInstance(SessionState instance) {
        if(instance == null) {
            SessionState.instance = new SessionState();
        } else {
            SessionState.instance = instance;
        }
    }

    /**
     * Keeps the same instance, unlike resetInstance, so references already held see the cleared
     * fields.
     */
    public void clear() {
        contacts = null;
        index = -1;
        phoneNumber = null;
        selected = null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<NumberPickerItem> getContacts() {
        return contacts;
    }

    public NumberPickerItem getSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setContacts(List<NumberPickerItem> contacts) {
        this.contacts = contacts;
    }

    public void setSelected(NumberPickerItem selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
