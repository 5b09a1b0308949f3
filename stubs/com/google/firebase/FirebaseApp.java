package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app entry point (no registry serves Firebase). The other stand-ins need no
 * set-up, so initializing only hands back the one instance.
 */
public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    /**
     * Never null here, unlike Firebase without options.
     */
    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
