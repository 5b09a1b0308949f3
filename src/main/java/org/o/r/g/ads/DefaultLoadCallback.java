/*
 * Provides an empty app-open load callback, used as the loader's initial callback.
 */
package org.o.r.g.ads;

import com.google.android.gms.ads.appopen.AppOpenAd;

public final class DefaultLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
	DefaultLoadCallback() {
	}
}
