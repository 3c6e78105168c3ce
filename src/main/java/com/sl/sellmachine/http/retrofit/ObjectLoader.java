package com.sl.sellmachine.http.retrofit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class ObjectLoader {
    /**
     * Runs the call off the calling thread.
     */
    protected <T> Observable<T> observe(Observable<T> observable) {
        // Sets subscribeOn only, so results arrive on an io thread unless the caller adds
        // observeOn.
        return observable.subscribeOn(Schedulers.io());
    }
}
