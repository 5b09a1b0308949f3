/*
 * Carries the description of rich content sent from an input method, that is a content URI, its
 * ClipDescription and an optional link URI, behind one API on all Android versions. Each public
 * method forwards to an InputContentInfoImpl chosen once at construction: Api25Impl wraps a
 * platform InputContentInfo on API 25 and later, while BaseImpl only stores the three values and
 * does nothing for permission calls. wrap and unwrap convert between this class and the platform
 * object, which exists only from API 25, so both give null below it.
 */
package org.o.r.g.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class InputContentInfoCompat {
   /**
    * Fixed for the object's lifetime; the version check in the public constructor decides which
    * implementation it is.
    */
   private final InputContentInfoCompat.InputContentInfoImpl impl;

   public InputContentInfoCompat(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
         this.impl = new InputContentInfoCompat.Api25Impl(contentUri, description, linkUri);
      } else {
         this.impl = new InputContentInfoCompat.BaseImpl(contentUri, description, linkUri);
      }

   }

   @Nullable
   public static InputContentInfoCompat wrap(@Nullable Object inputContentInfo) {
      if (inputContentInfo == null) {
         return null;
      } else {
         // Below API 25 even a non-null argument gives null, as there is no platform type to hold;
         // from API 25 the argument is cast, so anything other than an InputContentInfo throws
         // ClassCastException.
         return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : new InputContentInfoCompat(new InputContentInfoCompat.Api25Impl(inputContentInfo));
      }
   }

   /**
    * Used only by wrap, to adopt an existing platform object as it is.
    */
   private InputContentInfoCompat(@NonNull InputContentInfoCompat.InputContentInfoImpl impl) {
      this.impl = impl;
   }

   @NonNull
   public Uri getContentUri() {
      return this.impl.getContentUri();
   }

   @NonNull
   public ClipDescription getDescription() {
      return this.impl.getDescription();
   }

   @Nullable
   public Uri getLinkUri() {
      return this.impl.getLinkUri();
   }

   /**
    * On API 25 and later this reaches the platform object; below that BaseImpl ignores it, so
    * calling it there has no effect.
    */
   public void releasePermission() {
      this.impl.releasePermission();
   }

   public void requestPermission() {
      this.impl.requestPermission();
   }

   @Nullable
   public Object unwrap() {
      return this.impl.getInputContentInfo();
   }

   @RequiresApi(Build.VERSION_CODES.N_MR1)
   private static final class Api25Impl implements InputContentInfoCompat.InputContentInfoImpl {
      @NonNull
      final InputContentInfo inputContentInfo;

      Api25Impl(@NonNull Object inputContentInfo) {
         this.inputContentInfo = (InputContentInfo) inputContentInfo;
      }

      Api25Impl(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
         this.inputContentInfo = new InputContentInfo(contentUri, description, linkUri);
      }

      @Override
      @NonNull
      public Uri getContentUri() {
         return this.inputContentInfo.getContentUri();
      }

      @Override
      @NonNull
      public ClipDescription getDescription() {
         return this.inputContentInfo.getDescription();
      }

      @Override
      @Nullable
      public Uri getLinkUri() {
         return this.inputContentInfo.getLinkUri();
      }

      @Override
      public void requestPermission() {
         this.inputContentInfo.requestPermission();
      }

      @Override
      public void releasePermission() {
         this.inputContentInfo.releasePermission();
      }

      @Override
      @Nullable
      public Object getInputContentInfo() {
         return this.inputContentInfo;
      }
   }

   /**
    * Value holder for versions without InputContentInfo; its getInputContentInfo returns null,
    * which unwrap passes on.
    */
   private static final class BaseImpl implements InputContentInfoCompat.InputContentInfoImpl {
      @NonNull
      private final Uri contentUri;
      @NonNull
      private final ClipDescription description;
      @Nullable
      private final Uri linkUri;

      BaseImpl(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
         this.contentUri = contentUri;
         this.description = description;
         this.linkUri = linkUri;
      }

      @Override
      @NonNull
      public Uri getContentUri() {
         return this.contentUri;
      }

      @Override
      @NonNull
      public ClipDescription getDescription() {
         return this.description;
      }

      @Override
      @Nullable
      public Uri getLinkUri() {
         return this.linkUri;
      }

      @Override
      public void requestPermission() {
      }

      @Override
      public void releasePermission() {
      }

      @Override
      @Nullable
      public Object getInputContentInfo() {
         return null;
      }
   }

   private interface InputContentInfoImpl {
      @NonNull
      Uri getContentUri();

      void releasePermission();

      @NonNull
      ClipDescription getDescription();

      @Nullable
      Uri getLinkUri();

      @Nullable
      Object getInputContentInfo();

      void requestPermission();
   }
}
