package com.landeto.gdm.telephony.ui;

/** The e-mail entry step (EnterEmailActivity) as EmailPresenter holds it. */
public interface EmailView {
}
