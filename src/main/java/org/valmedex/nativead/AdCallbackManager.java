/*
 * Keeps two lists of weakly held listeners, one for result ad events and one for interstitial
 * events, and sends each load, failure, click, show or close event to every listener still alive.
 * Both lists are CopyOnWriteArrayList, so the add and remove methods can delete entries while
 * looping, because each loop walks a snapshot. Adding skips a listener that is already present as
 * the same object. Collected entries are pruned when a listener is added, and for result listeners
 * also when one is removed. Every method locks the single instance handed out by getInstance.
 */
package org.valmedex.nativead;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.o.r.g.event.EventBus.InterstitialAdListener;
import org.o.r.g.event.EventBus.ResultAdListener;
import org.o.r.g.log.Logger;

public class AdCallbackManager {
    /**
     * Weak references do not keep listeners reachable. An entry whose listener was collected stays
     * in the list, with get() returning null, until an add or remove call prunes it.
     */
    private List<WeakReference<ResultAdListener>> callbacks = new CopyOnWriteArrayList<>();
    private  List<WeakReference<InterstitialAdListener>> interstitialCallbacks = new CopyOnWriteArrayList<>();

    private AdCallbackManager() {
    }

    public static AdCallbackManager getInstance() {
        return AdCallbackManager.Holder.INSTANCE;
    }

    /**
     * Calls onSuccess with the key on each live listener, in the order they were registered. A
     * listener that registers or unregisters from inside the callback changes the list for later
     * calls, not for this loop, because the loop walks a snapshot.
     */
    public void notifyLoaded(String from) {
        synchronized (this) {
            if (this.callbacks != null) {
                for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                    if (weakReference != null) {
                        ResultAdListener listener = weakReference.get();
                        // Logged once per entry, and the size it reports still counts collected
                        // entries that have not been pruned.
                        Logger.log("ultra_adsdk", "onAdLoaded mAdverCallbacks size is " + this.callbacks.size());
                        if (listener != null) {
                            listener.onSuccess(from);
                        }
                    }
                }
            }

        }
    }

    /**
     * The code is passed through as given; NativeAdLoader sends the numeric error code as a
     * decimal string, for example "3".
     */
    public void notifyLoadFailed(String from, String code) {
        synchronized (this) {
            if (this.callbacks != null) {
                for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                    if (weakReference != null) {
                        ResultAdListener listener = weakReference.get();
                        Logger.log("ultra_adsdk", "onAdLoaded mAdverCallbacks size is " + this.callbacks.size());
                        if (listener != null) {
                            listener.onFailure(from, code);
                        }
                    }
                }
            }

        }
    }

    public void notifyClicked(String from) {
        synchronized (this) {
            if (this.callbacks != null) {
                for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                    if (weakReference != null) {
                        ResultAdListener listener = weakReference.get();
                        Logger.log("ultra_adsdk", "onAdverClick mAdverCallbacks size is " + this.callbacks.size());
                        if (listener != null) {
                            listener.onClick(from);
                        }
                    }
                }
            }

        }
    }

    /**
     * Only the interstitial list is notified. Result listeners registered with addCallback never
     * see close, load or show events for interstitials.
     */
    public void notifyInterstitialClosed(String from) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                    if (weakReference != null) {
                        InterstitialAdListener listener = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdClosed adverCallback = " + listener);
                        Logger.log("ultra_adsdk", "onInterstitalAdClosed mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (listener != null) {
                            listener.onInterstitialClosed(from);
                        }
                    }
                }
            }

        }
    }

    public void notifyInterstitialLoaded(String from) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                    if (weakReference != null) {
                        InterstitialAdListener listener = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdLoaded mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (listener != null) {
                            listener.onInterstitialLoaded(from);
                        }
                    }
                }
            }

        }
    }

    public void notifyInterstitialShown(String from) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                    if (weakReference != null) {
                        InterstitialAdListener listener = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdShowed mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (listener != null) {
                            listener.onInterstitialShown(from);
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs in two passes: the first drops collected entries and the second checks whether adCb is
     * already present. Matching is by identity (==), so two distinct but equal listeners are both
     * kept. A null adCb never matches, so it is wrapped and added, and the next add prunes it as
     * collected.
     */
    public void addCallback(ResultAdListener adCb) {
        synchronized (this) {
            boolean hasAdd = false;

            // drop references whose listener has been collected
            for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                // Removing inside this for-each cannot throw ConcurrentModificationException,
                // because the CopyOnWriteArrayList iterator reads the array as it was when the
                // loop began.
                if (weakReference != null && weakReference.get() == null) {
                    this.callbacks.remove(weakReference);
                }
            }

            for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                if (weakReference == null) {
                    continue;
                }

                ResultAdListener listener = weakReference.get();
                if (listener != null && listener == adCb) {
                    hasAdd = true;
                    break;
                }
            }

            if (!hasAdd) {
                this.callbacks.add(new WeakReference<>(adCb));
            }

        }
    }

    /**
     * Uses the same two passes as addCallback, on the interstitial list: prune collected entries,
     * then add the callback only if that same object is not already registered.
     */
    public void addInterstitialCallback(InterstitialAdListener callback) {
        synchronized (this) {
            boolean hasAdd = false;

            // drop references whose listener has been collected
            for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                if (weakReference != null && weakReference.get() == null) {
                    this.interstitialCallbacks.remove(weakReference);
                }
            }

            for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                if (weakReference == null) {
                    continue;
                }

                InterstitialAdListener listener = weakReference.get();
                if (listener != null && listener == callback) {
                    hasAdd = true;
                    break;

                }
            }

            if (!hasAdd) {
                this.interstitialCallbacks.add(new WeakReference<>(callback));
            }

        }
    }

    /**
     * Removes the entry that refers to callback, and on the way every entry that was collected.
     */
    public void removeCallback(ResultAdListener callback) {
        synchronized (this) {
            for (WeakReference<ResultAdListener> weakReference : this.callbacks) {
                if (weakReference == null) {
                    continue;
                }

                ResultAdListener listener = weakReference.get();
                // The loop breaks at the match, so collected entries after it stay until a later
                // add or remove. With a null callback, the first collected entry matches both
                // tests, is removed, and the loop stops.
                if (listener == null || listener == callback) {
                    this.callbacks.remove(weakReference);
                    if (listener == callback) {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Unlike removeCallback, this removes only a live entry that is the same object and leaves
     * collected entries in place. One removal is enough, because addInterstitialCallback never
     * stores the same listener twice.
     */
    public void removeInterstitialCallback(InterstitialAdListener callback) {
        synchronized (this) {
            for (WeakReference<InterstitialAdListener> weakReference : this.interstitialCallbacks) {
                if (weakReference == null) {
                    continue;
                }

                InterstitialAdListener listener = weakReference.get();
                if (listener != null && listener == callback) {
                    this.interstitialCallbacks.remove(weakReference);
                    break;
                }
            }

        }
    }

    /**
     * The JVM initializes this class only when getInstance first reads INSTANCE, and it runs that
     * initialization once, so every caller gets the same object.
     */
    private static class Holder {
        private static AdCallbackManager INSTANCE = new AdCallbackManager();
    }
}
