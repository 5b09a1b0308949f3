/*
 * Carries the loading state of one placement. loadPosition indexes the unit's id list and
 * hasNextPosition tells whether an id remains, while autoReload and preload travel with the
 * request to the loader.
 */
package org.o.r.g.request;

import org.o.r.g.ads2.AdUnit;

/**
 * One ad placement to load or show: its key (one of AdConfig's names), the unit whose ids are
 * tried in turn, and the position of the id being tried.
 */
public class AdRequest2 {
    private final String key;
    private AdUnit adUnit = new AdUnit();
    /**
     * Starts at 0, the first id. With two ids, positions 0 and 1 are tried, and at 2
     * hasNextPosition turns false.
     */
    private int loadPosition;
    private boolean autoReload;
    private boolean preload;

    public AdRequest2(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the key; there is no separate id.
     */
    public String getId() {
        return key;
    }

    /**
     * The unit setAdUnit gave; without one, a unit with no ids.
     */
    public AdUnit getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public int getLoadPosition() {
        return loadPosition;
    }

    public void setLoadPosition(int loadPosition) {
        this.loadPosition = loadPosition;
    }

    /**
     * True while loadPosition still names one of the unit's ids.
     */
    public boolean hasNextPosition() {
        // Compares against the current unit's list on every call, so a unit swapped in by
        // setAdUnit changes the answer. A null unit makes this throw.
        return loadPosition < adUnit.getIds().size();
    }

    /**
     * Whether the cache is refilled after an ad of this placement is taken.
     */
    public boolean isAutoReload() {
        return autoReload;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public boolean getPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }
}
