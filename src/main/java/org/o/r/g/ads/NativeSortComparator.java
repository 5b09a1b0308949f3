/*
 * Orders AdId entries by descending priority, compared as the second entry's priority against the
 * first's.
 */
package org.o.r.g.ads;

import java.util.Comparator;

import org.o.r.g.ads2.AdId;
import kotlin.comparisons.ComparisonsKt;

public final class NativeSortComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T o1, T o2) {
		return ComparisonsKt.compareValues(((AdId)o2).getPriority(), ((AdId)o1).getPriority());
	}
}
