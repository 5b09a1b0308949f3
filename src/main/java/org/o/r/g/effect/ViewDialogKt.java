/*
 * Small helpers for view visibility and for dialogs whose host activity may be closing. safeShow
 * and safeDismiss act only when the dialog's context is an Activity that is neither finishing nor
 * destroyed, or when the context is not an Activity at all.
 */
package org.o.r.g.effect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class ViewDialogKt {
   public static final void makeGone(@NotNull View view) {
      // Hidden and takes no layout space.
      view.setVisibility(View.GONE);
   }

   public static final void makeInvisible(@NotNull View view) {
      // Hidden but keeps its layout space.
      view.setVisibility(View.INVISIBLE);
   }

   public static final void safeDismiss(@NotNull Dialog dialog) {
      Context context = dialog.getContext();
      // A context that wraps an activity without being one fails this instanceof test and takes
      // the unguarded branch.
      Activity activity = context instanceof Activity ? (Activity)context : null;
      if (activity != null) {
         if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
         }
      } else {
         dialog.dismiss();
      }

   }

   public static final void safeShow(@NotNull Dialog dialog) {
      Context context = dialog.getContext();
      Activity activity = context instanceof Activity ? (Activity)context : null;
      if (activity != null) {
         if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
         }
      } else {
         dialog.show();
      }

   }

   public static final void makeVisible(@NotNull View view) {
      view.setVisibility(View.VISIBLE);
   }
}
