/*
 * Checks that a chosen phone number is a US number and tells the attached view the outcome,
 * calling onContactSelected for a US number and onInvalidNumber otherwise. The view field comes
 * from BasePresenter and is set through attach.
 */
package com.landeto.gdm.telephony.ui.composemessage;

import com.landeto.gdm.telephony.ui.BasePresenter;

import app.account.ContactBook;
import app.account.Phone;
import app.contacts2.PhoneUtils;

public class ContactCardPresenter extends BasePresenter<ContactCardPresenter.ContactCardView> {

    /**
     * Requires attach to have been called, because the result is reported through view.
     */
    public void validateContact(Phone phone, ContactBook contactBook) {
        if (PhoneUtils.isUsNumber(phone.getPhoneNumber())) {
            view.onContactSelected(phone, contactBook);
        }
        else {
            view.onInvalidNumber();
        }
    }

    public interface ContactCardView {
        void onInvalidNumber();

        void onContactSelected(Phone phone, ContactBook contactBook);
    }
}
