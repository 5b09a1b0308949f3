package org.o.r.g.recycler

/**
 * A row of a list; each row kind has its own item class and BaseViewHolder.
 */
interface ListItem
