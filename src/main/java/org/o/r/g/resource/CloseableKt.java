/*
 * Runs a block with an AutoCloseable and then closes it in all cases, in the manner of Kotlin's
 * use. closeFinally skips a null resource. When the block threw, closeFinally adds any close
 * failure to that throwable as suppressed, so the original error is the one thrown.
 */
package org.o.r.g.resource;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

import org.jetbrains.annotations.Nullable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.InlineMarker;

public final class CloseableKt {

    @PublishedApi
    @SinceKotlin(version = "1.2")
   public static final void closeFinally(@Nullable AutoCloseable closeable, @Nullable Throwable cause)  throws Exception 
	{
      if (closeable != null) {
         // With no earlier error, an exception from close is thrown to the caller.
         if (cause == null) {
            closeable.close();
         } else {
            try {
               closeable.close();
            } catch (Throwable closeError) {
               cause.addSuppressed(closeError);
            }
         }
      }

   }

   @SinceKotlin(version = "1.2")
   @InlineOnly
   private static final <T extends AutoCloseable, R> R use(T closeable, Function1<? super T, ? extends R> block) throws Exception {
      Object result;
      try {
         result = block.invoke(closeable);
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            // markers around the inlined finally block
            InlineMarker.finallyStart(1);
            closeFinally(closeable, e);
            InlineMarker.finallyEnd(1);
         }
      }
      // On normal completion the resource is closed before the result returns, and a close failure
      // is then thrown instead of the result.
      InlineMarker.finallyStart(1);
      closeFinally(closeable, null);
      InlineMarker.finallyEnd(1);
      return (R) result;
   }
}
