/*
 * Stand-in for an ad network, which is not rebuilt here. It is ready and loads on the next turn
 * of the main loop; its banner is a plain labelled strip and its interstitial a plain dialog that
 * the user closes.
 */
package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    public static void initialize(Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    public static void loadInterstitial(Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    public static View banner(Context context, String placement) {
        return label(context, "Ad: " + placement);
    }

    public static void showInterstitial(Activity activity, DialogInterface.OnDismissListener onClosed) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(label(activity, "Ad"));
        dialog.setOnDismissListener(onClosed);
        dialog.show();
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        label.setBackgroundColor(0xFFFFF59D);
        label.setTextColor(0xFF212121);
        return label;
    }
}
