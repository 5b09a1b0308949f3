/*
 * Gives one process-wide place to post work to the main thread or to disk I/O, with the work done
 * by whichever executor is currently installed. The two static Executor objects look up the
 * singleton on each execute call, so they can be handed out early and still follow a later
 * setDelegate.
 */
package org.o.r.g.f;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.Executor;

/**
 * Singleton that forwards every call to a replaceable delegate, DefaultTaskExecutor by default.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class TaskExecutor extends androidx.arch.core.executor.TaskExecutor {
   @NonNull
   private static final Executor mainThreadExecutor = new Executor() {
      @Override
      public void execute(Runnable runnable) {
         TaskExecutor.getInstance().postToMainThread(runnable);
      }
   };
   @NonNull
   private static final Executor diskIOExecutor = new Executor() {
      @Override
      public void execute(Runnable runnable) {
         TaskExecutor.getInstance().executeOnDiskIO(runnable);
      }
   };
   /**
    * volatile so that the unlocked read in getInstance sees a fully constructed object once
    * another thread has published it.
    */
   private static volatile TaskExecutor instance;
   @NonNull
   private androidx.arch.core.executor.TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
   @NonNull
   private androidx.arch.core.executor.TaskExecutor delegate;

   private TaskExecutor() {
      this.delegate = this.defaultTaskExecutor;
   }

   @NonNull
   public static Executor getDiskIOExecutor() {
      return diskIOExecutor;
   }

   @NonNull
   public static TaskExecutor getInstance() {
      if (instance != null) {
         return instance;
      } else {
         synchronized (TaskExecutor.class) {
            // Checked again under the lock because another thread may have created the instance
            // between the first check and taking the lock.
            if (instance == null) {
               instance = new TaskExecutor();
            }
         }

         return instance;
      }
   }

   @NonNull
   public static Executor getMainThreadExecutor() {
      return mainThreadExecutor;
   }

   @Override
   public void executeOnDiskIO(Runnable runnable) {
      this.delegate.executeOnDiskIO(runnable);
   }

   @Override
   public boolean isMainThread() {
      return this.delegate.isMainThread();
   }

   @Override
   public void postToMainThread(Runnable runnable) {
      this.delegate.postToMainThread(runnable);
   }

   public void setDelegate(@Nullable androidx.arch.core.executor.TaskExecutor delegate) {
      // A null argument resets to the stored default, so delegate is never null and the forwarding
      // methods need no null check.
      if (delegate == null) {
         delegate = this.defaultTaskExecutor;
      }

      this.delegate = delegate;
   }
}
