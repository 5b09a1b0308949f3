/*
 * Runs Runnables on the main thread through a Handler bound to the main Looper, using one shared
 * instance. Companion.getInstance is synchronized, so concurrent first calls create one object.
 * post and postDelayed use whatever handler is set at the time of the call.
 */
package org.valmedex.nativead;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainExecutor {
   @Nullable
   private Handler handler = new Handler(Looper.getMainLooper());
   public static final MainExecutor.Companion Companion = new MainExecutor.Companion();
   private static MainExecutor instance;

   @Nullable
   public final Handler getHandler() {
      return this.handler;
   }

   public final void setHandler(@Nullable Handler handler) {
      this.handler = handler;
   }

   public final void post(@NotNull Runnable runnable) {
      // If setHandler has stored null, this call throws NullPointerException.
      this.handler.post(runnable);
   }

   public final void postDelayed(@NotNull Runnable runnable, long time) {
      this.handler.postDelayed(runnable, time);
   }

   public static final class Companion {
      @NotNull
      public final synchronized MainExecutor getInstance() {
         if (instance == null) {
            instance = new MainExecutor();
         }

         return instance;
      }

      private Companion() {
      }
   }
}
