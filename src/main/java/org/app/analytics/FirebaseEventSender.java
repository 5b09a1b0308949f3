/*
 * Sends a collected event to Firebase Analytics: send logs the name and params, then turns the
 * params into a Bundle of strings and passes it to logEvent.
 */
package org.app.analytics;

import android.os.Bundle;

import androidx.annotation.Size;

import com.cc.vpn.AppKt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.o.r.g.log.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The event sender of Firebase, it is responsible to send event to Firebase.
 */
public final class FirebaseEventSender extends EventSender {
    @NotNull
    private final String tag;

    public FirebaseEventSender() {
        tag = "FirebaseEventSender";
    }

    private final Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : getParams().entrySet()) {
            // Every value is stored as a string via toString, including common params such as the
            // version code that were merged without conversion.
            bundle.putString(param.getKey(), param.getValue().toString());
        }
        return bundle;
    }

    @Override
    public void send(@Size(max = 40L, min = 1L) @NotNull String eventName) {
        Logger.log(tag, "name : " + eventName + " ; param : " + getParams());
        FirebaseAnalytics.getInstance(AppKt.getApplication()).logEvent(eventName, toBundle());
    }

    @NotNull
    public final String getTag() {
        return tag;
    }
}
