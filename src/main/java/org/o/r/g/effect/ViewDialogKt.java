package org.o.r.g.effect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Extension-style helpers; each takes its receiver as the first argument.
 */
public final class ViewDialogKt {
   public static final void makeGone(@NotNull View $this$gone) {
      // 8 is View.GONE: hidden and takes no layout space.
      $this$gone.setVisibility(8);
   }

   public static final void makeInvisible(@NotNull View $this$invisible) {
      // 4 is View.INVISIBLE: hidden but keeps its layout space.
      $this$invisible.setVisibility(4);
   }

   /**
    * Skips when the dialog's context is a finishing or destroyed activity; any non-activity
    * context always goes through, as does safeShow.
    */
   public static final void safeDismiss(@NotNull Dialog $this$safeDismiss) {
      Context context = $this$safeDismiss.getContext();
      Activity activity = context instanceof Activity ? (Activity)context : null;
      if (activity != null) {
         if (!activity.isFinishing() && !activity.isDestroyed()) {
            $this$safeDismiss.dismiss();
         }
      } else {
         $this$safeDismiss.dismiss();
      }

   }

   public static final void safeShow(@NotNull Dialog $this$safeShow) {
      Context context = $this$safeShow.getContext();
      Activity activity = context instanceof Activity ? (Activity)context : null;
      if (activity != null) {
         if (!activity.isFinishing() && !activity.isDestroyed()) {
            $this$safeShow.show();
         }
      } else {
         $this$safeShow.show();
      }

   }

   public static final void makeVisible(@NotNull View $this$visible) {
      $this$visible.setVisibility(0);
   }
}
