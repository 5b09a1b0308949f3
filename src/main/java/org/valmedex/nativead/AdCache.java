/*
 * Keeps ads in one first-in-first-out queue per key, inside a single instance shared by the whole
 * process. A loader offers an ad under its key, and a caller later peeks at or polls the oldest
 * one. Every method locks the instance and creates an empty queue for an unknown key, so the queue
 * it reads is never null. On an unknown or drained key, poll and peek return null and size returns
 * 0.
 */
package org.valmedex.nativead;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AdCache {
    private static final String TAG = "ultra_adsdk";
    /**
     * This plain HashMap has no locking of its own, so it is only touched inside the synchronized
     * blocks below.
     */
    private HashMap<String, Queue<AdInfo>> queues = new HashMap<>();
    private static AdCache instance = new AdCache();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return instance;
    }

    /**
     * Removes and returns the head, so two polls on a key holding ads A then B return A and then
     * B.
     */
    public AdInfo poll(String key) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(key);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(key, queue);
            }

            return queue.poll();
        }
    }

    public AdInfo peek(String key) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(key);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(key, queue);
            }
            return queue.peek();
        }
    }

    public void offer(String key, AdInfo adInfo) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(key);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(key, queue);
            }

            if (queue != null) {
                queue.offer(adInfo);
            }

        }
    }

    public int size(String key) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(key);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(key, queue);
            }

            return queue.size();
        }
    }
}
