package com.cc.vpn.billing;

import org.app.kotlinutil.i0;

/**
 * Wraps a block so it can be posted where a Runnable is expected. The block's result is discarded.
 */
final class InvokeRunnable implements Runnable {
    private final org.o.r.g.h5.a block;

    InvokeRunnable(org.o.r.g.h5.a block) {
        this.block = block;
    }

    @Override // java.lang.Runnable
    public final void run() {
        i0.h(this.block.invoke(), "invoke(...)");
    }
}
