/*
 * A final, concrete ConfigViewModel with the same constructor and nothing added.
 */
package org.o.r.g.viewmodel;

import android.app.Application;

import org.jetbrains.annotations.NotNull;

public final class DefaultViewModel extends ConfigViewModel {
    public DefaultViewModel(@NotNull Application application) {
        super(application);
    }
}
