/*
 * Wraps an xUtils Callback.Cancelable behind a single cancel method.
 */
package com.lanrivex.qingyi.quarantine.http;

import org.xutils.common.Callback;

public class RequestCanceller {
    private Callback.Cancelable cancelable;

    private RequestCanceller(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * A null cancelable gives null, so callers must check the result.
     */
    public static RequestCanceller wrap(Callback.Cancelable cancelable) {
        if (cancelable == null) {
            return null;
        }
        return new RequestCanceller(cancelable);
    }

    public void cancel() {
        if (cancelable != null) {
            // The reference is cleared after cancelling, so repeated calls cancel at most once.
            cancelable.cancel();
            cancelable = null;
        }
    }
}
