package com.taltaro.cityss.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Hands a link, an e-mail address or a phone number to the app that handles it.
 */
public class ContactActions {

    public void openUrl(String url, FragmentActivity activity) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), activity);
    }

    public void sendEmail(String email, FragmentActivity activity) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), activity);
    }

    /** A WhatsApp chat with the number, given with or without spaces and "+". */
    public void openWhatsApp(String phone, FragmentActivity activity) {
        // Every non-digit is stripped, so "+1 555 0100" becomes "15550100".
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + phone.replaceAll("[^0-9]", ""))), activity);
    }

    public void callPhone(String phone, FragmentActivity activity) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it the
        // SecurityException is caught in start(). Only spaces are removed here.
        start(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.replace(" ", ""))), activity);
    }

    private static void start(Intent intent, FragmentActivity activity) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Either failure shows the exception message as a toast instead of ending the
            // activity.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
