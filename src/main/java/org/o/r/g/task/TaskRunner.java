/*
 * Contract, marked for worker-thread use, that runs a Task and returns its result.
 */
package org.o.r.g.task;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface TaskRunner {

    <T> T execute(Task<T> task);

    interface Task<T> {

        T call();
    }
}
