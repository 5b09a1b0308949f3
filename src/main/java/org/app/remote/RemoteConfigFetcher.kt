/*
 * A process-wide flag for the Remote Config fetch result. FetchCompleteListener sets it and
 * isFetchSuccess reads it; the listener also reports the result to an IntRef held by the caller.
 */
package org.app.remote

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.jvm.internal.Ref
import org.o.r.g.log.Logger

/**
 * Keeps whether the Remote Config fetch at start succeeded.
 */
object RemoteConfigFetcher {
    /**
     * Volatile, so a value written from the task callback is seen on other threads.
     */
    @Volatile
    private var fetchSuccess = false

    fun setFetchSuccess(success: Boolean) {
        fetchSuccess = success
    }

    fun isFetchSuccess(): Boolean = fetchSuccess

    /**
     * Completes fetchAndActivate: writes 1 into the result on success and -1 on failure, and records
     * the outcome.
     */
    class FetchCompleteListener(private val result: Ref.IntRef) : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            result.element = if (task.isSuccessful) 1 else -1
            setFetchSuccess(task.isSuccessful)
            Logger.i("fetchFirebaseConfig", "complete: ${task.isSuccessful}")
        }
    }
}
