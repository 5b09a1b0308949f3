/*
 * Adapts a no-argument function to Runnable; run calls it and fails if the function returns null.
 */
package com.cc.vpn.billing;

import kotlin.jvm.internal.Intrinsics;

final class InvokeRunnable implements Runnable {
    private final kotlin.jvm.functions.Function0 block;

    InvokeRunnable(kotlin.jvm.functions.Function0 block) {
        this.block = block;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(this.block.invoke(), "invoke(...)");
    }
}
