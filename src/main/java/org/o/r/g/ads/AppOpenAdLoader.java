/*
 * Loads and shows one app-open ad at a time. loadAd checks the request's ids, sorts them by
 * descending priority and starts a load for the id at the request's load position. On failure it
 * advances that position and retries while the request reports a next position. A successful load
 * stores the ad and its load time, and isAdAvailable accepts it for four hours. showAd shows a
 * stored ad and reloads after it is dismissed. The loading flag, showing flag and ad are shared
 * between SDK callbacks, the main-thread timeout and the public methods.
 */
package org.o.r.g.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.o.r.g.ads2.AdId;
import org.o.r.g.request.AdRequest2;
import org.o.r.g.log.Logger;
import kotlin.collections.CollectionsKt;

public final class AppOpenAdLoader {
	/**
	 * Age limit for a loaded ad, in hours; the constructor sets it to 4.
	 */
	private final long expirationHours;
	private AppOpenAd appOpenAd;
	/**
	 * Epoch milliseconds of the last successful load; expiry is measured from this value.
	 */
	private long loadTime;
	/**
	 * True from the start of a load until it succeeds, fails or times out; while true, loadAd
	 * returns true without starting a second load.
	 */
	private boolean loading;
	/**
	 * Set when the ad reports it is shown and cleared on dismissal; while true, showAd does not
	 * show the ad again.
	 */
	private boolean showingAd;
	@NotNull
	private final Context context;
	@NotNull
	private final Handler handler;
	@NotNull
	private AppOpenAd.AppOpenAdLoadCallback loadCallback;
	
	/**
	 * Only clears the loading flag, so a later loadAd can start again; it does not stop the SDK
	 * request that is already running.
	 */
	@NotNull
	private final Runnable timeoutRunnable;
	@NotNull
	public static final AppOpenAdLoader.Companion Companion = new AppOpenAdLoader.Companion((DefaultConstructorMarker)null);
	@NotNull
	private static String TAG = "AppOpenAdLoader";

	/**
	 * Default-argument entry point: bit 2 of mask nulls adRequest and bit 4 nulls contentCallback
	 * before showAd runs.
	 */
	public static void showAdWithDefaults(AppOpenAdLoader loader, Activity activity, AdRequest2 adRequest, FullScreenContentCallback contentCallback, int mask, Object marker) {
		if ((mask & 2) != 0) {
			adRequest = null;
		}

		if ((mask & 4) != 0) {
			contentCallback = null;
		}

		loader.showAd(activity, adRequest, contentCallback);
	}

	/**
	 * Example: with numHours 4 the limit is 14,400,000 ms; a load 3 hours ago gives 10,800,000 <
	 * 14,400,000, so this is true, and at 5 hours it is false.
	 */
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000L;
		return dateDifference < numMilliSecondsPerHour * numHours;
	}

	@Nullable
	public final AppOpenAd getAppOpenAd() {
		return this.appOpenAd;
	}

	@NotNull
	public final Context getContext() {
		return this.context;
	}

	@NotNull
	public final Handler getHandler() {
		return this.handler;
	}

	@NotNull
	public final AppOpenAd.AppOpenAdLoadCallback getLoadCallback() {
		return this.loadCallback;
	}

	public final long getLoadTime() {
		return this.loadTime;
	}

	@NotNull
	public final Runnable getTimeoutRunnable() {
		return this.timeoutRunnable;
	}

	/**
	 * Needs both a stored ad and one younger than expirationHours; a stale ad is kept in the field
	 * but is reported as unavailable.
	 */
	public final boolean isAdAvailable() {
		return this.appOpenAd != null && this.wasLoadTimeLessThanNHoursAgo(this.expirationHours);
	}

	public final boolean isLoading() {
		return this.loading;
	}

	public final boolean isShowingAd() {
		return this.showingAd;
	}

	/**
	 * Returns false for a null or empty id list, an empty key or an ad that is already available,
	 * and true when a load is already running or a new one starts. The load position must be
	 * inside the id list, because it indexes that list before any other check.
	 */
	public final boolean loadAd(@NotNull final AdRequest2 adRequest) {
		Collection result = adRequest.getAdUnit().getIds();
		boolean isEmpty = true;
		if (result != null) {
			isEmpty = result.isEmpty();
		}

		if (isEmpty) {
			Logger.print(TAG, "start_load ids[] empty");
			return false;
		} else {
			// get the ad units id
			String adId = adRequest.getAdUnit().getIds().get(adRequest.getLoadPosition()).getAdId();
			StringBuilder tagBuilder= new StringBuilder();
			tagBuilder.append( "start_load loadPosition=");
			tagBuilder.append( adRequest.getLoadPosition());
			tagBuilder.append( " id=");
			tagBuilder.append( adId);
			
			Logger.print(TAG, tagBuilder.toString());
			if (TextUtils.isEmpty(adRequest.getKey())) {
				Log.d(TAG, "load: empty");
				return false;
			} else if (isAdAvailable()) {
				return false;
			} else if (this.loading) {
				Logger.print(TAG, "already in loading");
				return true;
			} else {
				this.loading = true;
				// Removes an earlier pending timeout so it cannot clear the loading flag of this
				// new load.
				this.handler.removeCallbacks(this.timeoutRunnable);
				List idList = adRequest.getAdUnit().getIds();
				if (idList.size() > 1) {
					CollectionsKt.sortWith(idList, new AdSortComparator<>());
				}
				// The id is taken again from the sorted list, so position 0 is the highest priority.
				adId = ((AdId)idList.get(adRequest.getLoadPosition())).getAdId();
				AdRequest request = (new AdRequest.Builder()).build();
				int orientation = 1;
				AppOpenAd.AppOpenAdLoadCallback callback = (this.loadCallback = (new AppOpenAd.AppOpenAdLoadCallback() {
					@Override
					public void onAppOpenAdFailedToLoad(@Nullable LoadAdError loadAdError) {
						super.onAppOpenAdFailedToLoad(loadAdError);
						StringBuilder tagBuilder= new StringBuilder();
						tagBuilder.append(  "onAppOpenAdFailedToLoad() called with: LoadAdError = ");
						tagBuilder.append( loadAdError);
						
						Logger.log(AppOpenAdLoader.Companion.getTag(),tagBuilder.toString());
						AppOpenAdLoader.this.setLoading(false);
						AppOpenAdLoader.this.getHandler().removeCallbacks(AppOpenAdLoader.this.getTimeoutRunnable());
						// Advancing the position before the check means a retry never requests the
						// same index twice. Example: with three ids, a failure at 0 moves to 1,
						// and loadAd then loads index 1 because loading was already reset.
						adRequest.setLoadPosition(adRequest.getLoadPosition() + 1);
						if (adRequest.hasNextPosition()) {
							StringBuilder tagBuilder1= new StringBuilder();
							tagBuilder1.append( "onAppOpenAdFailedToLoad() try next position=");
							tagBuilder1.append( adRequest.getLoadPosition());
							
							Logger.log(AppOpenAdLoader.Companion.getTag(), tagBuilder1.toString());
							AppOpenAdLoader.this.loadAd(adRequest);
						}

					}

					@Override
					public void onAppOpenAdLoaded(@NotNull AppOpenAd ad) {
						Intrinsics.checkParameterIsNotNull(ad, "ad");
						StringBuilder tagBuilder= new StringBuilder();
						tagBuilder.append(  "onAppOpenAdLoaded() called with: ad = ");
						tagBuilder.append( ad);
						
						Logger.log(AppOpenAdLoader.Companion.getTag(), tagBuilder.toString());
						AppOpenAdLoader.this.setLoading(false);
						AppOpenAdLoader.this.getHandler().removeCallbacks(AppOpenAdLoader.this.getTimeoutRunnable());
						AppOpenAdLoader.this.setAppOpenAd(ad);
						// The load time is taken when the ad arrives, so the four-hour window
						// counts from delivery, not from the request.
						AppOpenAdLoader.this.setLoadTime((new Date()).getTime());
					}
				}));
				
				AppOpenAd.load(context, adId, request, orientation, callback);
				// Arms a 30,000 ms timeout, which clears the loading flag if neither callback runs
				// within 30 seconds.
				this.handler.postDelayed(this.timeoutRunnable, 30000L);
				return true;
			}
		}
	}

	public final void setAppOpenAd(@Nullable AppOpenAd ad) {
		this.appOpenAd = ad;
	}

	public final void setLoadCallback(@NotNull AppOpenAd.AppOpenAdLoadCallback callback) {
		Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
		this.loadCallback = callback;
	}

	public final void setLoadTime(long time) {
		this.loadTime = time;
	}

	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	public final void setShowingAd(boolean showing) {
		this.showingAd = showing;
	}

	/**
	 * The ad is shown only when it is not already showing and isAdAvailable is true; otherwise a
	 * non-null request is used to start a load.
	 */
	public final void showAd(@NotNull Activity activity, @Nullable AdRequest2 adRequest, @Nullable FullScreenContentCallback contentCallback) {
		Intrinsics.checkParameterIsNotNull(activity, "activity");
		if (!this.showingAd && isAdAvailable()) {
			Logger.log(TAG, "Will show ad.");
			FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Clears the ad before reloading so that isAdAvailable is false and loadAd
					// starts a fresh load instead of returning false.
					AppOpenAdLoader.this.setAppOpenAd(null);
					AppOpenAdLoader.this.setShowingAd(false);
					if (adRequest != null) {
						AppOpenAdLoader.this.loadAd(adRequest);
					}

					if (contentCallback != null) {
						contentCallback.onAdDismissedFullScreenContent();
					}

				}

				@Override
				public void onAdFailedToShowFullScreenContent(@Nullable AdError adError) {
					if (contentCallback != null) {
						contentCallback.onAdFailedToShowFullScreenContent(adError);
					}

				}

				@Override
				public void onAdShowedFullScreenContent() {
					// The showing flag is set here rather than when show is called, so it becomes
					// true only once the SDK reports the ad on screen.
					AppOpenAdLoader.this.setShowingAd(true);
					if (contentCallback != null) {
						contentCallback.onAdShowedFullScreenContent();
					}

				}
			};
			AppOpenAd ad = this.appOpenAd;
			if (ad != null) {
				ad.show(activity, fullScreenCallback);
			}
			
		} else {
			Logger.log(TAG, "Can not show ad.");
			// With an expired ad, isAdAvailable is false, so this load replaces it; while an ad is
			// still showing and valid, loadAd returns false.
			if (adRequest != null) {
				this.loadAd(adRequest);
			}

		}
	}

	public AppOpenAdLoader(@NotNull Context context) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		this.context = context;
		// Bound to the main looper, so the timeout runnable runs on the main thread.
		this.handler = new Handler(Looper.getMainLooper());
		this.loadCallback = new DefaultLoadCallback();
		this.expirationHours = 4L;
		this.timeoutRunnable = new Runnable() {
			@Override
			public final void run() {
				AppOpenAdLoader.this.setLoading(false);
			}
		};
	}

	/**
	 * TAG is static, so one value is shared by every loader; Companion forwards to these
	 * accessors.
	 */
	public static final void setTag(String tag) {
		TAG = tag;
	}

	@NotNull
	public static final String getTag() {
		return TAG;
	}

	public static final class Companion {
		@NotNull
		public final String getTag() {
			return AppOpenAdLoader.getTag();
		}

		public final void setTag(@NotNull String tag) {
			Intrinsics.checkParameterIsNotNull(tag, "<set-?>");
			AppOpenAdLoader.setTag(tag);
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
