package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 更新弹窗的配置
 */
public final class UpdateDialogConfig {
    //showInterval表示弹出弹窗的间隔时间


    @SerializedName("useDefault")
    private boolean useDefault;
    /**
     * Gson binds each private field to the JSON key in its SerializedName, reading and writing the
     * fields directly rather than through the accessors below.
     */
    @SerializedName("title")
    @NotNull
    private String title;
    @SerializedName("content")
    @NotNull
    private String content;
    @SerializedName("actionUrl")
    @NotNull
    private String actionUrl;
    @SerializedName("okText")
    @NotNull
    private String okText;
    @SerializedName("cancelable")
    private boolean cancelable;
    @SerializedName("mustUpdateVersion")
    private long mustUpdateVersion;
    @SerializedName("dstVersion")
    private long dstVersion;
    @SerializedName("showInterval")
    private long showInterval;

    @NotNull
    public final String getActionUrl() {
        return this.actionUrl;
    }
    public final boolean isCancelable() {
        return this.cancelable;
    }
    @NotNull
    public final String getContent() {
        return this.content;
    }
    public final long getDstVersion() {
        return this.dstVersion;
    }
    public final long getMustUpdateVersion() {
        return this.mustUpdateVersion;
    }
    @NotNull
    public final String getOkText() {
        return this.okText;
    }
    public final long getShowInterval() {
        return this.showInterval;
    }
    @NotNull
    public final String getTitle() {
        return this.title;
    }
    public final boolean isUseDefault() {
        return this.useDefault;
    }

    /**
     * Setters overwrite one field each with no checks, so a null passed despite NotNull is stored
     * as is.
     */
    public final void setActionUrl(@NotNull String actionUrl) {
        this.actionUrl = actionUrl;
    }
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    public final void setContent(@NotNull String content) {
        this.content = content;
    }
    public final void setDstVersion(long dstVersion) {
        this.dstVersion = dstVersion;
    }
    public final void setMustUpdateVersion(long mustUpdateVersion) {
        this.mustUpdateVersion = mustUpdateVersion;
    }
    public final void setOkText(@NotNull String okText) {
        this.okText = okText;
    }
    public final void setShowInterval(long showInterval) {
        this.showInterval = showInterval;
    }
    public final void setTitle(@NotNull String title) {
        this.title = title;
    }
    public final void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    /**
     * Stores every argument unchanged; the NotNull marks on the string parameters are annotations
     * only and nothing here checks them.
     */
    public UpdateDialogConfig(boolean useDefault, @NotNull String title, @NotNull String content, @NotNull String actionUrl, @NotNull String okText, boolean cancelable, long mustUpdateVersion, long dstVersion, long showInterval) {
        super();
        this.useDefault = useDefault;
        this.title = title;
        this.content = content;
        this.actionUrl = actionUrl;
        this.okText = okText;
        this.cancelable = cancelable;
        this.mustUpdateVersion=mustUpdateVersion;
        this.dstVersion = dstVersion;
        this.showInterval = showInterval;
    }

    // defaultsMask 中置位的参数改用默认值
    public UpdateDialogConfig(boolean useDefault, String title, String content, String actionUrl, String okText, boolean cancelable, long mustUpdateVersion, long dstVersion, long showInterval, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8, 16 and 32 select defaults for useDefault, title, content, actionUrl,
        // okText and cancelable in parameter order: true for the two booleans and an empty string
        // for the four strings. mustUpdateVersion and dstVersion always pass through. Bit 256 sets
        // showInterval to 1 * 60 * 60 = 3600. For example, mask 2 | 256 = 258 keeps the passed
        // useDefault but gives an empty title and a showInterval of 3600. The marker argument is
        // never read.
        this((defaultsMask & 1) != 0 ? true : useDefault,
                (defaultsMask & 2) != 0 ? "" : title,
                (defaultsMask & 4) != 0 ? "" : content,
                (defaultsMask & 8) != 0 ? "" : actionUrl,
                (defaultsMask & 16) != 0 ? "" : okText,
                (defaultsMask & 32) != 0 ? true : cancelable,
                mustUpdateVersion,
                dstVersion,
                (defaultsMask & 256) != 0 ? 1L * 60L * 60L : showInterval);
    }


}
