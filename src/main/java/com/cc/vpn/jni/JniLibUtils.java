/*
 * Loads the native library iocrash-lib once, when the class is first initialized, before its
 * native method can be called.
 */
package com.cc.vpn.jni;

import android.content.Context;

public class JniLibUtils {
    static {
        System.loadLibrary("iocrash-lib");
    }

    public static native String a(Context context);
}
