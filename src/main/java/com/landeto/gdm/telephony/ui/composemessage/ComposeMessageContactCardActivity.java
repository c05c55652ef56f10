/*
 * Lets the user pick a contact's phone number for the compose flow. Every path for choosing a
 * contact, including unavailable contacts and starting a conversation, goes through
 * ContactCardPresenter.validateContact. A valid US number is sent back as the activity result with
 * CONTACT_ID and PHONE_NUMBER extras and the activity finishes. Any other number shows the
 * invalid-number toast.
 */
package com.landeto.gdm.telephony.ui.composemessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.account.ContactBook;
import app.account.Phone;

import com.landeto.gdm.telephony.ui.contacts.CustomContactCardActivity;

public class ComposeMessageContactCardActivity extends CustomContactCardActivity implements ContactCardPresenter.ContactCardView {

    ContactCardPresenter presenter = new ContactCardPresenter();

    @Override
    public void onInvalidNumber() {
        super.showInvalidNumberToast();
    }

    /**
     * Unavailable contacts go through the same validation as a normal selection.
     */
    @Override
    public void handleUnavailableContact(Phone phone, ContactBook contactBook) {
        onContactSelected2(phone, contactBook);
    }

    @Override
    public void onContactSelected2(Phone phone, ContactBook contactBook) {
        presenter.validateContact(phone, contactBook);
    }

    @Override
    public void startConversation(Phone phone, ContactBook contactBook) {
        onContactSelected2(phone, contactBook);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter needs its view attached before any selection reaches validateContact.
        presenter.attach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContactSelected(Phone phone, ContactBook contactBook) {
        Intent intent = new Intent();
        // The CONTACT_ID extra carries the contact book's name.
        intent.putExtra("CONTACT_ID", contactBook.getName());
        intent.putExtra("PHONE_NUMBER", phone.getPhoneNumber());
        setResult(RESULT_OK, intent);
        finish();
    }
}
