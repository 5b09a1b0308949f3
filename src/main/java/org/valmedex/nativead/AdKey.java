/*
 * Lists ad placements. Each constant carries a placement name and a priority of 1, and supplies
 * its ad unit id through its own getAdUnitId body. SPLASH_AD_KEY and BROWSER_INTERSTITIAL_AD_KEY
 * first ask getRemoteKey for an id under their placement name. They fall back to their fixed id
 * when TextUtils.isEmpty reports that the result is null or empty. All other constants return
 * their fixed id directly.
 */
package org.valmedex.nativead;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ad placements. The constructor argument is the placement name, kept in the name field, and is
 * separate from the constant's own name(). getAdUnitId() gives each placement's ad unit id.
 */
public enum AdKey {
    BACK_AD_KEY("HOME_BACK_AD") {
        String getAdUnitId() {
            return "YOUR_BACK_AD_UNIT_ID";
        }
    },
    BROWSER_HOME_KEY("B_H_K") {
        String getAdUnitId() {
            return "YOUR_BROWSER_HOME_AD_UNIT_ID";
        }
    },
    SPLASH_AD_KEY("NAD_SPLASH") {
        String getAdUnitId() {
            // This passes the placement name "NAD_SPLASH" from the name field, not the constant
            // name SPLASH_AD_KEY.
            String remoteKey = getRemoteKey(this.name);
            if (!TextUtils.isEmpty(remoteKey)) {
                return remoteKey;
            }
            return "YOUR_SPLASH_AD_UNIT_ID";
        }
    },
    RESULT_AD_KEY("NAD_RESULT_PAGE") {
        String getAdUnitId() {
            return "YOUR_RESULT_AD_UNIT_ID";
        }
    },
    APPLOCK_AD_KEY("NAD_APP_LOCK") {
        String getAdUnitId() {
            return "YOUR_APPLOCK_AD_UNIT_ID";
        }
    },
    AUTO_BOOST_AD_KEY("NAD_AUTO_BOOSTING") {
        String getAdUnitId() {
            return "YOUR_AUTO_BOOST_AD_UNIT_ID";
        }
    },
    UTILITES_AD_KEY("NAD_UTILITIES_PAGE") {
        String getAdUnitId() {
            return "YOUR_UTILITIES_AD_UNIT_ID";
        }
    },
    PRE_RESULT_INTERSTITIAL_AD_KEY("IAD_PRE_RESULTS") {
        String getAdUnitId() {
            return "YOUR_PRE_RESULT_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    OUTER_INTERSTITIAL_AD_KEY("IAD_OUTER") {
        String getAdUnitId() {
            return "YOUR_OUTER_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    SPLASH_INTERSTITIAL_AD_KEY("IAD_SPLASH") {
        String getAdUnitId() {
            return "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    SMART_LOCKER_NATIVE_AD_KEY("SML_NATIVE") {
        String getAdUnitId() {
            return "YOUR_SMART_LOCKER_NATIVE_AD_UNIT_ID";
        }
    },
    POST_RESULT_INTERSTITIAL_AD_KEY("IAD_POST_RESULTS") {
        String getAdUnitId() {
            return "YOUR_POST_RESULT_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    AUTO_BOOST_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        String getAdUnitId() {
            return "YOUR_AUTO_BOOST_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    /**
     * This shares the placement name "AUTO_BOOST_IN" with AUTO_BOOST_INTERSTITIAL_AD_KEY, so the
     * name field alone does not identify one constant; name() and the ad unit id still differ. Its
     * remote lookup uses that shared name.
     */
    BROWSER_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        String getAdUnitId() {
            String remoteKey = getRemoteKey(this.name);
            if (!TextUtils.isEmpty(remoteKey)) {
                return remoteKey;
            }
            return "YOUR_BROWSER_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    APP_MANAGER_NATIVE_AD_KEY("APP_MANAGER") {
        String getAdUnitId() {
            return "YOUR_APP_MANAGER_NATIVE_AD_UNIT_ID";
        }
    };

    private static HashMap<String, String> keyCache = new HashMap<>();
    private static boolean initialized = false;
    public int index;
    public String name;
    public int priority;

    /**
     * Returns a new empty ArrayList on each call, so a caller may fill it without affecting
     * others.
     */
    public static List<String> getKeyList() {
        return new ArrayList<>();
    }

    /**
     * For BACK_AD_KEY this gives "BACK_AD_KEY(HOME_BACK_AD)key:YOUR_BACK_AD_UNIT_ID".
     */
    @Override
    public String toString() {
        // Calls getAdUnitId(), so the text holds the ad unit id and, for the remote-key placements,
        // looks up the remote key.
        return this.name() + '(' + this.name + ")key:" + this.getAdUnitId();
    }

    /**
     * Every constant gets priority 1 here, and index keeps its default of 0, since nothing in this
     * enum assigns it.
     */
    AdKey(String name) {
        this.name = name;
        this.priority = 1;
    }

    /** Returns the ad unit id for this placement. */
    abstract String getAdUnitId();

    /**
     * No constant body overrides this method, so both remote-key placements get this result and
     * take their fallback path accordingly.
     */
    public String getRemoteKey(String key) {
        return "";
    }
}
