/*
 * Supplies a transformer for compose() that subscribes the upstream on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.ixsatra.search.base.base_http.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return tObservable -> tObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }
}
