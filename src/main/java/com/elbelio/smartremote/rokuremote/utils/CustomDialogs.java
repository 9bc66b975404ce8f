package com.elbelio.smartremote.rokuremote.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.app.MyApplication;

/**
 * The cast screens' dialogs: stopping the cast, and the slideshow interval. The one showing is
 * kept, so a new one replaces it and dismissDialog closes it.
 */
public class CustomDialogs {
    /**
     * Slideshow intervals offered, in seconds.
     */
    private static final int[] SLIDE_SECONDS = {3, 5, 10, 15, 30};
    private final Context context;
    /**
     * Only the last dialog shown is kept, and dismissDialog acts on that one.
     */
    private Dialog dialog;

    public CustomDialogs(Context context) {
        this.context = context;
    }

    public interface StopCastListener {
        void onYesClick(Dialog dialog);

        void onNoClick(Dialog dialog);
    }

    public void showStopCastDialog(Context context, StopCastListener listener) {
        // Closes any dialog still showing before the new one replaces it.
        dismissDialog();
        // Not cancelable, so back and touches outside don't close it. Only the two buttons do.
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.str_stop_cast_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.str_stop_cast_yes, (d, which) -> listener.onYesClick((Dialog) d))
                .setNegativeButton(R.string.str_stop_cast_no, (d, which) -> listener.onNoClick((Dialog) d))
                .show();
    }

    /**
     * Picking an interval saves it as the slideshow duration, which the slideshow reads before
     * each slide.
     */
    public void showSlideShowSettingsDialog(Context context) {
        dismissDialog();
        // Throws NullPointerException if the application has not been created yet.
        AppPrefs prefs = MyApplication.Companion.getApplication().getPrefs();
        String[] labels = new String[SLIDE_SECONDS.length];
        // -1 leaves no item checked when the stored duration is not offered, for example 7.
        int checked = -1;
        for (int i = 0; i < SLIDE_SECONDS.length; i++) {
            // Labels come from the constructor's context, while the dialog is built on the one
            // passed in.
            labels[i] = this.context.getString(R.string.str_slideshow_seconds, SLIDE_SECONDS[i]);
            if (SLIDE_SECONDS[i] == prefs.getImageSlideShowDuration()) checked = i;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.str_slideshow_interval)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    // The chosen seconds are stored at once, and the dialog closes without a
                    // confirm button.
                    prefs.setImageSlideShowDuration(SLIDE_SECONDS[which]);
                    d.dismiss();
                })
                .show();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
