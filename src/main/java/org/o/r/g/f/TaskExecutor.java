package org.o.r.g.f;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executor;

/**
 * Singleton that forwards every call to a replaceable delegate, b by default.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class TaskExecutor extends c {
   @NonNull
   private static final Executor mainThreadExecutor = new Executor() {
      @Override
      public void execute(Runnable runnable) {
         TaskExecutor.getInstance().d(runnable);
      }
   };
   @NonNull
   private static final Executor diskIOExecutor = new Executor() {
      @Override
      public void execute(Runnable runnable) {
         TaskExecutor.getInstance().a(runnable);
      }
   };
   private static volatile TaskExecutor instance;
   @NonNull
   private c defaultTaskExecutor = new b();
   @NonNull
   private c delegate;

   private TaskExecutor() {
      this.delegate = this.defaultTaskExecutor;
   }

   @NonNull
   public static Executor getDiskIOExecutor() {
      return diskIOExecutor;
   }

   /**
    * Double-checked locking. instance is volatile so other threads see a fully built object.
    */
   @NonNull
   public static TaskExecutor getInstance() {
      if (instance != null) {
         return instance;
      } else {
         synchronized (TaskExecutor.class) {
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
   public void a(Runnable runnable) {
      this.delegate.a(runnable);
   }

   @Override
   public boolean c() {
      return this.delegate.c();
   }

   @Override
   public void d(Runnable runnable) {
      this.delegate.d(runnable);
   }

   /**
    * Null restores the default, so delegate is never null.
    */
   public void setDelegate(@Nullable c delegate) {
      if (delegate == null) {
         delegate = this.defaultTaskExecutor;
      }

      this.delegate = delegate;
   }
}
