package com.landeto.gdm.shared;

import android.app.Application;

import app.json2.StatusListener;

/**
 * The application as the shared auth screens see it: the launcher hands a stored session back to it through
 * {@link StatusListener#onStateChanged}.
 */
public abstract class SharedApplication extends Application implements StatusListener {
}
