/*
 * Reads and writes the MIME types of content an editor accepts on an EditorInfo across Android
 * versions. On API 25 (N_MR1) and later the platform contentMimeTypes field is used directly. On
 * older versions the array lives in the extras Bundle under two keys, a current one and a legacy
 * one, so readers looking for either key find it. getContentMimeTypes never returns null, and
 * getProtocolFlags reports which of these storage forms is present.
 */
package org.o.r.g.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EditorInfoCompat {
   private static final String CONTENT_MIME_TYPES_KEY = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES";
   private static final String LEGACY_CONTENT_MIME_TYPES_KEY = "android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES";
   /**
    * Shared zero-length result returned whenever nothing is stored, so callers never get null.
    */
   private static final String[] EMPTY_MIME_TYPES = new String[0];
   public static final int IME_FLAG_PAYLOAD_ONE = 16777216;
   public static final int IME_FLAG_PAYLOAD_HIGH = -2147483648;

   @Deprecated
   public EditorInfoCompat() {
   }

   @NonNull
   public static String[] getContentMimeTypes(EditorInfo info) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
         String[] contentMimeTypes = info.contentMimeTypes;
         return contentMimeTypes == null ? EMPTY_MIME_TYPES : contentMimeTypes;
      } else {
         Bundle extras = info.extras;
         if (extras == null) {
            return EMPTY_MIME_TYPES;
         } else {
            // The current key wins; the legacy key is read only when the current one holds no
            // array.
            String[] mimeTypes = info.extras.getStringArray(CONTENT_MIME_TYPES_KEY);
            if (mimeTypes == null) {
               mimeTypes = info.extras.getStringArray(LEGACY_CONTENT_MIME_TYPES_KEY);
            }

            return mimeTypes == null ? EMPTY_MIME_TYPES : mimeTypes;
         }
      }
   }

   /**
    * On API 25 and later the result is always 1. Below that it depends on the keys in extras: both
    * keys give 4, only the current key 3, only the legacy key 2, and neither key or no extras at
    * all give 0.
    */
   static int getProtocolFlags(EditorInfo info) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
         return 1;
      } else {
         Bundle extras = info.extras;
         if (extras == null) {
            return 0;
         } else {
            boolean hasKey = info.extras.containsKey(CONTENT_MIME_TYPES_KEY);
            boolean hasLegacyKey = info.extras.containsKey(LEGACY_CONTENT_MIME_TYPES_KEY);
            if (hasKey && hasLegacyKey) {
               return 4;
            } else if (hasKey) {
               return 3;
            } else {
               return hasLegacyKey ? 2 : 0;
            }
         }
      }
   }

   public static void setContentMimeTypes(@NonNull EditorInfo info, @Nullable String[] contentMimeTypes) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
         info.contentMimeTypes = contentMimeTypes;
      } else {
         // extras can be null, so a Bundle is created before writing into it.
         if (info.extras == null) {
            info.extras = new Bundle();
         }

         // The same array goes under both keys so readers of either key see it; a null argument
         // stores null under both, which getContentMimeTypes then returns as the empty array.
         info.extras.putStringArray(CONTENT_MIME_TYPES_KEY, contentMimeTypes);
         info.extras.putStringArray(LEGACY_CONTENT_MIME_TYPES_KEY, contentMimeTypes);
      }

   }
}
