package org.app.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of an event sender; it collects the params of an event and sends the event
 * to its analytics platform service.
 */
public abstract class EventSender {
    @NotNull
    private Map<String, Object> params = new LinkedHashMap<>();

    /**
     * 添加埋点参数
     */
    @NotNull
    public final EventSender addParam(@NotNull String key, @Nullable Object value) {
        // Every value is stored as text, with null or empty becoming "NaN". Reusing a key replaces
        // its earlier value.
        params.put(key, valueToString(value));
        return this;
    }

    @NotNull
    public final Map<String, Object> getParams() {
        return params;
    }

    @NotNull
    public String valueToString(@Nullable Object value) {
        if (value != null) {
            String text = value.toString();
            return text.length() == 0 ? AnalyticsEvent.Companion.getDefaultValue() : text;
        }
        return AnalyticsEvent.Companion.getDefaultValue();
    }

    public final void setParams(@NotNull Map<String, Object> params) {
        // Later addParam calls write into the map passed in here.
        this.params = params;
    }

    public abstract void send(@NotNull String eventName);
}
