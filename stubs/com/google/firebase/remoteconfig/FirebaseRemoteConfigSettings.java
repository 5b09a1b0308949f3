package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's settings. The replacement reads a local file on every fetch, so
 * neither setting changes what a fetch does: there is no server quota to spare and no developer
 * mode to switch.
 */
public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
