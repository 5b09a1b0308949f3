/*
 * Loads a unified native ad by trying an AdLoadRequest's ids in descending priority order. The
 * synchronized doLoad sorts the ids and calls loadNativeAd, which builds an AdLoader for the id at
 * loadIndex, starts it and advances the index. On success the ad and the request's style are
 * wrapped in a NativeAdItem, offered under the key and announced. The integer-code failure
 * callback reports the error and moves to the next id until the list is exhausted. Clicks record a
 * timestamp in ConfigManager. cacheDuration is a static value shared by all instances and exposed
 * through Companion.
 */
package org.o.r.g.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.valmedex.nativead.AdCallbackManager;
import org.valmedex.nativead.BaseLoader;
import org.valmedex.nativead.NativeAdItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.o.r.g.consent.ConsentManager;
import org.o.r.g.request.AdLoadRequest;
import org.o.r.g.request.AdStyle;
import org.o.r.g.config.ConfigManager;
import org.o.r.g.log.Logger;
import kotlin.collections.CollectionsKt;

public final class NativeAdLoader extends BaseLoader {
	/**
	 * Position of the next id to try in the sorted list; it advances once per started load.
	 */
	private int loadIndex;
	@NotNull
	private AdLoadRequest nativeLoadInfo;
	private final HashMap<String, Object> extras;
	private Object lock;
	@NotNull
	public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
	/**
	 * 86,400,000 ms, which is 24 hours; being static, a change through the setter affects every
	 * loader.
	 */
	private static long cacheDuration = 86400000L;

	private void loadNativeAd() {
	      // When every id has been tried, the loader leaves the loading map and stops without
	      // notifying anyone.
	      if (loadIndex >= nativeLoadInfo.getAdRequest().getAdUnit().getIds().size()) {
	         removeFromLoadingMap();
	         return;
	      }

	      // The id is kept in a holder so that both listeners can include it in their log lines.
	      Ref.ObjectRef<String> adIdRef = new Ref.ObjectRef();
	      adIdRef.element = nativeLoadInfo.getAdRequest().getAdUnit().getIds().get(loadIndex).getAdId();

		      UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
		          @Override
		          public final void onUnifiedNativeAdLoaded(@Nullable UnifiedNativeAd unifiedNativeAd) {
		             // Throws if the SDK delivers a null ad, so the item is never built from null.
		             Intrinsics.checkExpressionValueIsNotNull(unifiedNativeAd, "unifiedNativeAd");
		             String key = getKey();
		             AdStyle style = getNativeLoadInfo().getStyle();
		             NativeAdItem item = new NativeAdItem(unifiedNativeAd, key, style);
			         // The item is offered to the data manager before loaded listeners are
			         // notified.
			         getAdDataManager().offer(getKey(), item);
		             removeFromLoadingMap();
		             AdCallbackManager.getInstance().notifyLoaded(getKey());
		             Logger.print(getTag(), "load success" + adIdRef.element);
		         }
		      };

	          AdLoader adLoader = (new AdLoader.Builder(getContext(), adIdRef.element))
	            .forUnifiedNativeAd(adLoadedListener).withAdListener(new AdListener() {
	               @Override
	               public void onAdClicked() {
	                  // Saves the click time in epoch milliseconds under this loader's key before
	                  // notifying click listeners.
	                  ConfigManager.Companion.getInstance(getContext()).saveClickTime(getKey(), System.currentTimeMillis());
	                  AdCallbackManager.getInstance().notifyClicked(getKey());
	               }

	               @Override
	               public void onAdClosed() {
	                  super.onAdClosed();
	                  ConsentManager.Companion.onAdClosed();
	               }

	               @Override
	               public void onAdFailedToLoad(int error_code) {
	                  AdCallbackManager.getInstance().notifyLoadFailed(
							  getKey(), "" + String.valueOf(error_code));
	                  StringBuilder builder = new StringBuilder();
	                  builder.append("load fail error : ");
	                  builder.append(error_code);
	                  builder.append(" id : ");
	                  builder.append(getKey());
	                  builder.append(" admob_id : ");
	                  builder.append(adIdRef.element);
	                  Logger.print(getTag(), builder.toString());
	                  // Tries the next id; because loadIndex was already advanced, this loads the
	                  // following entry.
	                  NativeAdLoader.loadNext(NativeAdLoader.this);
	               }

	               @Override
	               public void onAdLoaded() {
	                  super.onAdLoaded();
	               }

	               @Override
	               public void onAdOpened() {
	                  super.onAdOpened();
	               }

	               @Override
	               public void onAdFailedToLoad(@Nullable LoadAdError loadAdError) {
	                  super.onAdFailedToLoad(loadAdError);
	               }
	            }).build();

	          AdRequest request = (new AdRequest.Builder()).build();
		      Object[] logArgs = new Object[2];
		       logArgs[0] = "free.vpn";

	      Thread currentThread = Thread.currentThread();
	      Intrinsics.checkExpressionValueIsNotNull(currentThread, "Thread.currentThread()");
	      logArgs[1] = currentThread.getName();
	      // Logs a fixed label together with the name of the thread that starts the load.
	      Logger.print(logArgs);
	      adLoader.loadAd(request );
	      // Advancing after loadAd means a failure callback always sees the index of the next id.
	      loadIndex++;
	}

	public static final void loadNext(NativeAdLoader loader) {
	      loader.loadNativeAd();
	}

	@Override
	public synchronized void doLoad() {
	      Logger.print(getTag(), "Native Load " + getKey());
		      if (nativeLoadInfo.getAdRequest().getKey() == null) {
		         return;
		      } else {
			         List result = nativeLoadInfo.getAdRequest().getAdUnit().getIds();
			         if (result.size() > 1) {
			            // Sorts the nested request's id list in place by descending priority
			            // before the first attempt.
			            CollectionsKt.sortWith(result, new NativeSortComparator<>());
			         }
			         loadNativeAd();
		      }
	}

	@Override
	@NotNull
	public String getTag() {
		return super.getTag() + "_Native";
	}

	@NotNull
	public final AdLoadRequest getNativeLoadInfo() {
		return this.nativeLoadInfo;
	}

	public final void setNativeLoadInfo(@NotNull AdLoadRequest nativeLoadInfo) {
		Intrinsics.checkParameterIsNotNull(nativeLoadInfo, "<set-?>");
		this.nativeLoadInfo = nativeLoadInfo;
	}

	public static final long getCacheDuration() {
		return cacheDuration;
	}

	public static final void setCacheDuration(long duration) {
		cacheDuration = duration;
	}

	public NativeAdLoader(@NotNull Context con, @NotNull AdLoadRequest nativeLoadInfo) {
		// The base key is read from the nested request before the null checks below run.
		super(con, nativeLoadInfo.getAdRequest().getKey());
		Intrinsics.checkParameterIsNotNull(con, "con");
		Intrinsics.checkParameterIsNotNull(nativeLoadInfo, "nativeLoadInfo");
		this.nativeLoadInfo = nativeLoadInfo;
		this.extras = new HashMap();
		this.lock = new Object();
	}

	public static final class Companion {
		public final long getCacheDuration() {
			return NativeAdLoader.getCacheDuration();
		}

		public final void setCacheDuration(long duration) {
			NativeAdLoader.setCacheDuration(duration);
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
