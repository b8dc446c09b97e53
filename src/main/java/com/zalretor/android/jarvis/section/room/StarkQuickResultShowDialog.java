/*
 * Timed result dialog that behaves like StarkQuickResultDialog and uses the same layout and
 * argument key strings. initData arms a single timer from the TIME argument and registers it
 * through addDisposable. When the timer fires or errors, a host activity implementing
 * DialogInterface.OnDismissListener is notified, and then the dialog dismisses itself. cancel only
 * dismisses.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.BaseAnimFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class StarkQuickResultShowDialog extends BaseAnimFragment implements ITimerView, DialogInterface {

    /**
     * Same string values as the keys in StarkQuickResultDialog, so one argument bundle works for
     * either dialog.
     */
    public static final String USER_INFO = "StarQuickResultDialog.user.info";
    public static final String TIME = "StarQuickResultDialog.time";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {
        // TIME 2 gives 1800 ms and a missing key gives the default 1, so 800 ms; with no arguments
        // bundle, getArguments() returns null and this line throws.
        Observable.timer(getArguments().getInt(TIME, 1) * 1000 - 200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        FragmentActivity fragActivity = getActivity();
                        // The host receives this instance before dismiss runs.
                        if (fragActivity instanceof OnDismissListener) {
                            ((OnDismissListener) fragActivity).onDismiss(StarkQuickResultShowDialog.this);
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors close the dialog the same way a normal tick does.
                        FragmentActivity fragActivity = getActivity();
                        if (fragActivity instanceof OnDismissListener) {
                            ((OnDismissListener) fragActivity).onDismiss(StarkQuickResultShowDialog.this);
                        }
                        dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Dismisses without the host notice.
     */
    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    @LayoutRes
    public int provideContentViewId() {
        return R.layout.room_dialog_star_vie_success;
    }
}
