/*
 * Loads an interstitial ad by trying a request's ids one at a time in descending priority order.
 * doLoad sorts the ids and calls loadNextInterstitial, which starts a load for the id at loadIndex
 * and advances the index. A failure calls loadNext to try the following id. Once the list is
 * exhausted, the loader removes itself from the loading map. On success the ad is wrapped in an
 * InterstitialHolder, offered to the data manager under the request key and announced through
 * AdCallbackManager.
 */
package org.o.r.g.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.valmedex.nativead.AdCallbackManager;
import org.valmedex.nativead.BaseLoader;
import org.valmedex.nativead.InterstitialHolder;
import org.jetbrains.annotations.NotNull;
import org.o.r.g.ads2.AdId;
import kotlin.comparisons.ComparisonsKt;
import org.o.r.g.consent.ConsentManager;
import org.o.r.g.request.AdRequest2;
import org.o.r.g.log.Logger;
import kotlin.collections.CollectionsKt;

public final class InterstitialAdLoader extends BaseLoader {
	/**
	 * Index of the next id to try; it is incremented right after a load starts, so inside the
	 * listener it already points past the current id.
	 */
	private int loadIndex;
	@NotNull
	private AdRequest2 adRequest;
	private final HashMap<String, Object> extras;
	
	private final void loadNextInterstitial() {
		// Example: with two ids, attempts run at indexes 0 and 1; after the second failure
		// loadIndex is 2, which is at least 2, so loading ends here.
		if (this.loadIndex >= adRequest.getAdUnit().getIds().size()) {
			this.removeFromLoadingMap();
		} else {
			final String adId = this.adRequest.getAdUnit().getIds().get(this.loadIndex).getAdId();
			// The holder lets the listener reach this ad instance when it wraps the ad on success.
			final Ref.ObjectRef<InterstitialAd> interstitialAd = new Ref.ObjectRef<>();
			interstitialAd.element = new InterstitialAd(this.getContext());
			interstitialAd.element.setAdUnitId(adId);
			interstitialAd.element.setAdListener(new AdListener() {
				@Override
				public void onAdClicked() {
					super.onAdClicked();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					AdCallbackManager.getInstance().notifyInterstitialClosed(adRequest.getKey());
					// A closed interstitial is reported both to listeners under the request key
					// and to the consent manager.
					ConsentManager.Companion.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int error_code) {
					super.onAdFailedToLoad(error_code);
					Logger.print(getTag(),  "load_failed " + getKey() + " error_code : " + error_code);
					loadNext(InterstitialAdLoader.this);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.print(getTag(), "load_success " + getKey());
					InterstitialHolder loadAdItem = new InterstitialHolder(interstitialAd.element, adRequest.getKey());
					getAdDataManager().offer(adRequest.getKey(), loadAdItem);
					AdCallbackManager.getInstance().notifyInterstitialLoaded(adRequest.getKey());
					// The loader leaves the loading map only after the ad is stored and listeners
					// are notified.
					removeFromLoadingMap();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					AdCallbackManager.getInstance().notifyInterstitialShown(adRequest.getKey());
				}
			});
			interstitialAd.element.loadAd((new AdRequest.Builder()).build());
			++this.loadIndex;
		}

	}

	public static final void loadNext(InterstitialAdLoader loader) {
		loader.loadNextInterstitial();
	}

	@Override
	public void doLoad() {
		Logger.print(getTag(), "start_load ");
		// A request with a null key returns before any sorting or loading.
		if (this.adRequest.getKey() == null) {
			return;
		} else {
			List result = this.adRequest.getAdUnit().getIds();
			if (result.size() > 1) {
				// Sorts the request's own list in place, so the new order stays on the AdRequest2
				// object.
				CollectionsKt.sortWith(result, new InterstitialAdLoader.InterstitialSortComparator<>());
			}

			this.loadNextInterstitial();
		}
	}

	@Override
	@NotNull
	public String getTag() {
		return super.getTag() + "_Ins";
	}

	@NotNull
	public final AdRequest2 getAdRequest() {
		return this.adRequest;
	}

	public final void setAdRequest(@NotNull AdRequest2 adRequest) {
		Intrinsics.checkParameterIsNotNull(adRequest, "<set-?>");
		this.adRequest = adRequest;
	}

	public InterstitialAdLoader(@NotNull Context act, @NotNull AdRequest2 adRequest) {
		// The base class receives the application context rather than the context passed in.
		super(act.getApplicationContext(), adRequest.getKey());
		Intrinsics.checkParameterIsNotNull(act, "act");
		Intrinsics.checkParameterIsNotNull(adRequest, "adRequest");
		this.adRequest = adRequest;
		this.extras = new HashMap();
	}

	/**
	 * Same descending-priority ordering as AdSortComparator, nested for this loader.
	 */
	public static final class InterstitialSortComparator<T> implements Comparator<T> {
		@Override
		public final int compare(T o1, T o2) {
			return ComparisonsKt.compareValues(((AdId)o2).getPriority(), ((AdId)o1).getPriority());
		}
	}

}
