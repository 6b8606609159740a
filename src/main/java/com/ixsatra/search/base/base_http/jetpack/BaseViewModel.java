/*
 * ViewModel base that collects Rx subscriptions and clears them when the ViewModel is cleared.
 */
package com.ixsatra.search.base.base_http.jetpack;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseViewModel extends ViewModel {

    private CompositeDisposable disposables;

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(disposables != null) {
            // clear disposes every added subscription but keeps the container usable, so
            // addDisposable still works afterwards.
            disposables.clear();
        }
    }
}
