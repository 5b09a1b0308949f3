/*
 * Holds a region config and a chosen option key for the UI, fed by the shared CloudConfigFetcher.
 * loadConfig registers this view model as a listener, then applies a stored config or asks for a
 * cloud fetch. Fetched results arrive through onConfigLoaded, and both paths end in applyConfig.
 * onCleared removes the listener, so the registration lasts for the view model's life.
 */
package org.o.r.g.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.dorravio.fetch.CloudConfigFetcher;
import org.dorravio.fetch.ConfigListener;
import org.o.r.g.model.RegionConfig;

public class ConfigViewModel extends AndroidViewModel implements ConfigListener {

    @Nullable
    private RegionConfig config;

    @NotNull
    private MutableLiveData<RegionConfig> configLiveData;

    @NotNull
    private String optionKey;

    @NotNull
    private MutableLiveData<String> optionLiveData;


    public ConfigViewModel(@NotNull Application application) {
        super(application);
        this.configLiveData = new MutableLiveData<>();
        // The default key has no "vip" in it, so HomeViewModel looks it up among the free regions.
        this.optionKey = "free_opt";
        this.optionLiveData = new MutableLiveData<>();
        // setValue delivers at once, so observers attached right after construction see the
        // default key.
        getOptionLiveData().setValue(getOptionKey());
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onConfigLoaded(@NotNull RegionConfig model) {
        applyConfig(model);
    }

    @Override
    protected void onCleared() {
        CloudConfigFetcher.Companion.getInstance().removeListener(this);
        super.onCleared();
    }

    /**
     * Unlike loadConfig, this registers no listener, so results reach this view model only after
     * loadConfig has run.
     */
    public final void requestConfig() {
        CloudConfigFetcher.Companion.getInstance().fetchCloudConfig();
    }

    @NotNull
    public final MutableLiveData<RegionConfig> getConfigLiveData() {
        return this.configLiveData;
    }

    @Nullable
    public final RegionConfig getConfig() {
        return this.config;
    }

    @NotNull
    public final String getOptionKey() {
        return this.optionKey;
    }

    @NotNull
    public final MutableLiveData<String> getOptionLiveData() {
        return this.optionLiveData;
    }

    public final void updateOptions(@Nullable String key, @Nullable String value) {
        // A null argument leaves that part unchanged: updateOptions(null, "x") keeps the key and
        // posts "x". After the first update the live data holds values, not the key.
        if (key != null) {
            this.optionKey = key;
        }
        if (value != null) {
            this.optionLiveData.postValue(value);
        }
    }

    /**
     * The field and configLiveData are set together. HomeViewModel reads the field to find the
     * region and the live data to connect.
     */
    public final void applyConfig(@NotNull RegionConfig configModel) {
        this.config = configModel;
        // The field changes at once, but postValue reaches observers later on the main thread, so
        // getConfig may show the new config first.
        this.configLiveData.postValue(configModel);
    }

    public final void setConfigLiveData(@NotNull MutableLiveData<RegionConfig> liveData) {
        // Observers of the replaced instance get no later posts.
        this.configLiveData = liveData;
    }

    public final void setConfig(@Nullable RegionConfig regionConfig) {
        this.config = regionConfig;
    }

    public final void setOptionKey(@NotNull String str) {
        this.optionKey = str;
    }

    public final void setOptionLiveData(@NotNull MutableLiveData<String> liveData) {
        this.optionLiveData = liveData;
    }

    /**
     * With forceFetch true, a cloud fetch runs even when a local config is stored.
     */
    public final void loadConfig(boolean forceFetch) {
        CloudConfigFetcher fetcher = CloudConfigFetcher.Companion.getInstance();
        // Registration comes first so that a fetch started below can reach onConfigLoaded.
        fetcher.addListener(this);
        if (forceFetch) {
            fetcher.fetchCloudConfig();
            return;
        }
        // Use the locally stored config when there is one, else fetch it
        RegionConfig loadLocalConfig = fetcher.loadLocalConfig();
        if (loadLocalConfig != null) {
            applyConfig(loadLocalConfig);
        } else {
            fetcher.fetchCloudConfig();
        }
    }
}
