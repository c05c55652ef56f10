package com.landeto.gdm.telephony.ui;

/** Presenter of the e-mail entry step; the step sends its own update request. */
public class EmailPresenter {
    private EmailView view;

    public void attach(EmailView view) {
        this.view = view;
    }
}
