/*
 * Reads an address, subject and body from string resources through the application context and
 * passes them, in that order, to EmailSender.
 */
package com.mivorio.dev736739.app832459;

import android.content.Context;
import android.content.res.Resources;

public class Email28136 {

    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        EmailSender.sendEmail(context, resources.getString(R.string.Email28136_address),
                                 resources.getString(R.string.Email28136_subject),
                                 resources.getString(R.string.Email28136_text));
    }
}
