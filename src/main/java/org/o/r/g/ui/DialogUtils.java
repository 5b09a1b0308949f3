/*
 * Converts dp to pixels and shows, dismisses or sizes dialogs. Show and dismiss do nothing for a
 * null dialog, for a dialog whose context is a finishing AppCompatActivity, or for a dialog
 * already in the wanted state, and they catch and ignore any Throwable.
 */
package org.o.r.g.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class DialogUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10.5 dp
        // at density 1.5 gives 15.75, plus 0.5 is 16.25, cast to 16.
        return (int) (dp * density + 0.5f);
    }

    public static void dismissSafely(final Dialog dialog) {
        if (dialog != null) {
            try {
                Context dialogContext = dialog.getContext();
                if (dialogContext instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) dialogContext;
                    if (activity.isFinishing()) {
                        return;
                    }
                }
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
            } catch (Throwable th) {
                // Do nothing
            }
        }
    }

    public static void showSafely(final Dialog dialog) {
        if (dialog != null) {
            try {
                Context dialogContext = dialog.getContext();
                if (dialogContext instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) dialogContext;
                    if (activity.isFinishing()) {
                        return;
                    }
                }
                if (dialog.isShowing()) {
                    return;
                }
                dialog.show();
            } catch (Throwable th) {
                // Do nothing
            }
        }
    }

    public static void setDialogWidth(AppCompatActivity activity, Dialog dialog){
        activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is fixed at 308 dp converted to pixels, for example 924 px at density 3.0.
        layoutParams.width = dpToPx(activity, 308);
        dialog.getWindow().setAttributes(layoutParams);
    }

}
