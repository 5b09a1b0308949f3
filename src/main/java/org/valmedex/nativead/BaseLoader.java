/*
 * Gates and starts ad loads for one key. tryStartLoad checks the key, then the cache through
 * canLoad, then the click cool-down, and posts load to MainExecutor. load skips a key that any
 * loader marks busy when the config asks for that; otherwise it runs the subclass's doLoad and
 * marks the key. The busy marks are one static map shared by all loaders under LOCK, while canLoad
 * and load lock the loader instance itself.
 */
package org.valmedex.nativead;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigManager;
import org.o.r.g.log.Logger;

/**
 * Base for ad loaders keyed by an ad unit id. A key counts as busy in isLoading from load until
 * removeFromLoadingMap; InterstitialLoader clears it on both success and failure.
 */
public abstract class BaseLoader {
   public static final Companion Companion = new Companion();
   /**
    * Guards only loadingMap; canLoad and load synchronize on the loader instance, which is a
    * separate lock.
    */
   @NotNull
   private static final Object LOCK = new Object();
   /**
    * Shared by all loaders and guarded by LOCK. Each key has one entry, so a later loader for the
    * same key replaces the earlier one.
    */
   @NotNull
   private static HashMap<String, BaseLoader> loadingMap = new HashMap<>();
   @NotNull
   private String key;
   @NotNull
   private Context context;
   @NotNull
   private final AdCache adDataManager;
   @NotNull
   private final String tag;

   public BaseLoader(@NotNull Context con, @NotNull String id) {
      this.key = id;
      this.context = con;
      this.adDataManager = AdCache.getInstance();
      this.tag = "BaseLoader";
   }

   public abstract void doLoad();

   @NotNull
   public final AdCache getAdDataManager() {
      return this.adDataManager;
   }

   @NotNull
   public final Context getContext() {
      return this.context;
   }

   @NotNull
   public final String getKey() {
      return this.key;
   }

   @NotNull
   public String getTag() {
      return this.tag;
   }

   /**
    * A cached entry for id that has expired is removed from the cache and refreshed; then false
    * only when another entry still waits behind it. No entry, or a live one, gives true.
    */
   public final synchronized boolean canLoad(@NotNull String id) {
      AdInfo info = this.adDataManager.peek(id);
      // With two expired entries queued for id, poll takes the first and it is refreshed. peek
      // still finds the second, so the result is false.
      if (info != null && info.isExpired()) {
         info = this.adDataManager.poll(id);
         info.refresh();
         return this.adDataManager.peek(id) == null;
      } else {
         return true;
      }
   }

   public final synchronized void load() {
      // With skipIfLoading off, a busy key still runs doLoad again.
      if (ConfigManager.Companion.getInstance(this.context).getConfig().adInfo.inLoadingBack && this.isLoading(this.key)) {
         Logger.debug("BaseLoader", "inloading return : " + this.key);
      } else {
         Logger.debug("BaseLoader", "startLoad : " + this.key);
         this.doLoad();
         // Registered only after doLoad returns.
         this.addToLoadingMap();
      }

   }

   /**
    * True means load was posted to the main executor, not that an ad arrived. An empty key reports
    * a failure, and a false canLoad reports loaded; neither starts a load.
    */
   public final boolean tryStartLoad() {
      // TextUtils.isEmpty is true for null as well as for the empty string.
      if (TextUtils.isEmpty(this.key)) {
         AdCallbackManager.getInstance().notifyLoadFailed(this.key, "key is null!!!");
         return false;
      } else if (!this.canLoad(this.key)) {
         // A live ad already in the cache answers the caller as if a load had just finished.
         AdCallbackManager.getInstance().notifyLoaded(this.key);
         return false;
      } else {
         boolean open = ConfigManager.Companion.getInstance(this.context).getConfig().alreadyClickNoShow;
         // The interval is compared with a difference of currentTimeMillis values, so it is in
         // milliseconds.
         long interval = ConfigManager.Companion.getInstance(this.context).getConfig().alreadyClickNoShowTime;
         // While enabled, no load starts if the last click on this key lies within the interval.
         if (open) {
            // The stored click time defaults to 0, so with no click the span is the whole epoch
            // time and never blocks.
            long timeSpan = System.currentTimeMillis() - ConfigManager.Companion.getInstance(this.context).getLong(this.key, 0L);
            Logger.debug(this.getTag(), "last click time : " + timeSpan);
            // With interval 60000 and a click 30000 ms ago, the span is 30000 and the load is
            // skipped. A stored time in the future gives a negative span and is not blocked.
            if (timeSpan < interval && timeSpan > 0L) {
               Logger.debug(this.getTag(), "already click in one day");
               return false;
            }
         }

         // The checks above run on the caller's thread, but load runs later. Two calls made before
         // the posted load runs both return true and both post.
         MainExecutor.Companion.getInstance().post(new Runnable() {
            @Override
            public final void run() {
               BaseLoader.this.load();
            }
         });
         return true;
      }
   }

   public final void addToLoadingMap() {
      synchronized (LOCK) {
         Logger.debug(this.getTag(), "addToLoaddingMap " + this.key);
         // put replaces any loader already stored for this key.
         loadingMap.put(this.key, this);
      }
   }

   public final void removeFromLoadingMap() {
      synchronized (LOCK) {
         Logger.debug(this.getTag(), "removeLoaddingMap " + this.key);
         // Removes the key no matter which loader added it.
         loadingMap.remove(this.key);
      }
   }

   /**
    * Takes its key as an argument, so it can ask about any key, not only this loader's.
    */
   public final boolean isLoading(@NotNull String key) {
      boolean loading;
      synchronized (LOCK) {
         BaseLoader loader = loadingMap.get(key);
         loading = loader != null;
      }

      return loading;
   }

   public final void setContext(@NotNull Context context) {
      this.context = context;
   }

   public final void setKey(@NotNull String key) {
      this.key = key;
   }

   public static final class Companion {
      @NotNull
      public final Object getLock() {
         return LOCK;
      }

      @NotNull
      public final HashMap<String, BaseLoader> getLoadingMap() {
         return loadingMap;
      }

      public final void setLoadingMap(@NotNull HashMap<String, BaseLoader> map) {
         // Replacing the map drops every busy mark at once.
         loadingMap = map;
      }

      private Companion() {
      }
   }
}
