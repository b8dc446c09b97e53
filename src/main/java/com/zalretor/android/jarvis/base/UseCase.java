/*
 * Base helper for use-case classes. exec runs a response observable on the IO scheduler and
 * delivers its results on the Android main thread. The fragment methods replace or remove
 * fragments with commits that are still allowed after the activity has saved its state.
 */
package com.zalretor.android.jarvis.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalretor.android.jarvis.api.BaseRsp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public abstract class UseCase<T> {
    public void exec(Observable<BaseRsp<T>> observable, DisposableObserver observer) {
        // subscribeOn moves the upstream work onto the IO pool, and observeOn lets the observer
        // update views safely.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void showFragment(@NonNull FragmentManager fm, @NonNull int containerId, @NonNull Fragment fragment,
                             @Nullable String tag) {
        fm.beginTransaction().replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void closeFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Looking the fragment up by tag first turns a missing fragment into a no-op instead of a
     * removal of null.
     */
    public void closeFragment(@NonNull FragmentManager fm, @NonNull String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
