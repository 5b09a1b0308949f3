/*
 * Builds one named analytics event and sends it through a FirebaseEventSender that it creates and
 * owns. Each addParam call stores a value in that sender's map. The first call on an enabled event
 * first merges the common params (mix, ver, sim). send() hands only the event name to the sender,
 * which reads the collected map.
 */
package org.app.analytics;

import com.cc.vpn.AppKt;
import com.cc.vpn.VpnBuildConfig;

import java.util.Map;

import kotlin.TuplesKt;

import org.o.r.g.ui.DeviceEnv;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.collections.MapsKt;

public class AnalyticsEvent {
    public static final Companion Companion = new Companion();
    @NotNull
    private static String defaultValue = "NaN";
    @NotNull
    private static final String mixValue = DeviceEnv.getSimCountry(AppKt.getApplication()) + "|" + AppKt.getAppLanguage() + "|" + VpnBuildConfig.VERSION_CODE;

    private boolean commonParamsAdded;
    @NotNull
    private final String eventName;
    @NotNull
    private final EventSender params;
    private boolean enabled;

    public AnalyticsEvent(@NotNull String eventName) {
        this.eventName = eventName;
        this.params = new FirebaseEventSender();
        this.enabled = true;
    }

    /**
     * 给事件添加扩展参数信息
     */
    @NotNull
    public AnalyticsEvent addParam(@NotNull String key, @Nullable Object value) {
        // Common params are merged at most once per event and only while enabled, so
        // setEnabled(false) before the first addParam leaves them out; they go in before the
        // caller's key, so a caller key such as "ver" overwrites the common value.
        if (enabled && !commonParamsAdded) {
            getParams().getParams().putAll(getCommonParams());
            commonParamsAdded = true;
        }
        getParams().addParam(key, value);
        return this;
    }

    @NotNull
    public Map<String, Object> getCommonParams() {
        return MapsKt.mapOf(
                TuplesKt.to("mix", getMix()),
                TuplesKt.to("ver", VpnBuildConfig.VERSION_CODE),
                TuplesKt.to("sim", DeviceEnv.getSimCountry(AppKt.getApplication())));
    }

    @NotNull
    public String getMix() {
        return mixValue;
    }

    @NotNull
    public EventSender getParams() {
        return params;
    }

    @NotNull
    public final String getEventName() {
        return eventName;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    @NotNull
    public String stringOrDefault(@Nullable Object value) {
        // Null and empty text both give defaultValue, so "" becomes "NaN" while " " is kept as is.
        if (value != null) {
            String text = value.toString();
            return text.length() == 0 ? defaultValue : text;
        }
        return defaultValue;
    }

    public void send() {
        getParams().send(eventName);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class Companion {
        private Companion() {}

        @NotNull
        public final String getMixValue() {
            return mixValue;
        }

        @NotNull
        public final String getDefaultValue() {
            return defaultValue;
        }
    }
}
