package com.landeto.gdm.telephony.ui;

/**
 * Base of the screens' presenters: holds the view it drives, which the screen attaches.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public void attach(V view) {
        this.view = view;
    }
}
