package org.o.r.g.item

import org.o.r.g.model.Region
import org.o.r.g.recycler.ListItem

/**
 * A region row. mode is the connection mode the row stands for ("security" for the server
 * lists); its flag is drawn for that mode.
 */
class RegionListItem(var region: Region?, var mode: String?) : ListItem
