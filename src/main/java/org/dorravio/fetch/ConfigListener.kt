/*
 * A callback interface for config delivery. Its companion reads and writes the fetch flag held in
 * RemoteConfigFetcher, so isFetched and isFetchSuccess always give the same value.
 */
package org.dorravio.fetch

import org.app.remote.RemoteConfigFetcher
import org.o.r.g.model.RegionConfig

/**
 * Told by CloudConfigFetcher when a region config arrives (on its worker thread) or a fetch fails.
 * The companion keeps whether Remote Config was fetched and activated, the one value
 * RemoteConfigFetcher keeps.
 */
interface ConfigListener {
    fun onConfigLoaded(model: RegionConfig)

    fun onReset()

    companion object {
        fun isFetched(): Boolean = RemoteConfigFetcher.isFetchSuccess()

        fun setFetched(fetched: Boolean) = RemoteConfigFetcher.setFetchSuccess(fetched)
    }
}
