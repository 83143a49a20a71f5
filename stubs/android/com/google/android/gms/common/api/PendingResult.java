// Stand-in for Google Play services (not served here): the result is ready at once, so the
// callback runs as soon as it is set.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback, long maxTime, TimeUnit timeUnit) {
        callback.onResult(result);
    }
}
