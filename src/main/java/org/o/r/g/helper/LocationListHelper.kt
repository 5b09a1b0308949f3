/*
 * Both public builders share buildList, so free and VIP lists are built the same way, with each
 * region becoming a RegionListItem in "security" mode.
 */
package org.o.r.g.helper

import org.o.r.g.item.RegionListItem
import org.o.r.g.model.Region
import org.o.r.g.recycler.ListItem

/**
 * Turns the config's region lists into rows, one a region, in the order the server gives.
 */
object LocationListHelper {
    private const val MODE_SECURITY = "security"

    fun buildFreeList(regions: List<Region>): Collection<ListItem> = buildList(regions)

    fun buildVipList(regions: List<Region>?): Collection<ListItem> = buildList(regions)

    private fun buildList(regions: List<Region>?): Collection<ListItem> =
        regions.orEmpty().map { RegionListItem(it, MODE_SECURITY) }
}
