/*
 * This screen receives content shared into the app with ACTION_SEND and passes it to
 * ComposeMessageActivity. If onboarding is not complete, it only shows a dialog. For an image, the
 * stream is copied to a cache file named share_ plus a random UUID, and that file's path is passed
 * on; for a vCard, the card text read through ContactsHelper is passed on. Any other action or
 * type, or a failure, ends in an error dialog.
 */
package com.landeto.gdm.telephony.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ShareActivity extends PhoneCallActivity {

    /**
     * Every dialog shown here, error or not, starts sign-in and finishes the activity when it is
     * dismissed. Dismissal can come from the OK button, back or a tap outside.
     */
    void showMessageDialog(int resId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        TelephonyApp.startSignIn(null);
                        finish();
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        String type = getIntent().getType();

        boolean completedOnBoarding = AppPreferences.getInstance().isOnBoardingCompleted();
        // This check comes before the intent is read, so nothing shared is touched for a user who
        // hasn't finished onboarding.
        if (!completedOnBoarding) {
            showMessageDialog(R.string.dlg_unauthenticated);
            return;
        }

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image")) {
                Intent intent = new Intent(this, ComposeMessageActivity.class);
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    // The subtype after the slash is checked against FileStorage.imageExtensions,
                    // and any subtype not in that set is replaced by jpeg. A type with no slash
                    // throws here and ends in the catch below.
                    if (!FileStorage.imageExtensions.contains(type.split("/")[1])) {
                        type = "image/jpeg";
                    }
                    // A random UUID keeps repeated shares from overwriting each other's cache
                    // files.
                    String name = "share_" + UUID.randomUUID().toString() + "." + type.split("/")[1];
                    String filePath = FileStorage.getInstance().writeStreamToCache(name, inputStream).getPath();
                    intent.putExtra("SHARED_IMAGE_PATH", filePath);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                   // Any failure opening, copying or starting shows the error dialog; the finally
                   // block still closes the stream.
                   showMessageDialog(R.string.dlg_shared_unknown_error);
                } finally {
                    closeQuietly(inputStream);
                }
                // Returning here keeps the fallback error dialog at the end from also appearing.
                return;
            } else if (type.equals("text/x-vcard")) {
                Uri uri = (Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                String vcard = ContactsHelper.getInstance().getContactCardData(uri, getContentResolver());
                // Card data that is null or empty counts as invalid.
                if (vcard == null || vcard.isEmpty()) {
                    showMessageDialog(R.string.dlg_shared_vcard_invalid);
                    return;
                }
                Intent intent = new Intent(this, ComposeMessageActivity.class);
                intent.putExtra("VCARD_DATA", vcard);
                startActivity(intent);
                finish();
                return;
            }
        }

        // This is reached for other actions, a null type, or MIME types other than image and
        // text/x-vcard.
        showMessageDialog(R.string.dlg_shared_unknown_error);
    }

    /**
     * Close errors are ignored because the copy has already finished or its failure has already
     * been reported.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

}
