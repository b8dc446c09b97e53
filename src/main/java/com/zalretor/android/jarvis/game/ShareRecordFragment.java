/*
 * Dialog that previews the game record image and offers share targets. Its buttons forward to the
 * ShareRecordPresenter set through setPresenter, and the cancel button dismisses the dialog.
 * showShareImg puts a rendered bitmap into the preview on the main thread. getShareImg returns a
 * copy of whatever the preview currently shows.
 */
package com.zalretor.android.jarvis.game;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.NormalDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public final class ShareRecordFragment extends NormalDialogFragment<GameResultContract.ShareRecordPresenter>
        implements GameResultContract.ShareRecordView {
    @Override public void loadingShareImg(boolean isShow) {}

    @Override
    public void initView() {
        // rootView must already be inflated from the getDialogViewId layout, because every
        // listener is attached through it.
        rootView.findViewById(R.id.share_wechat_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share2WeChat();
            }
        });

        rootView.findViewById(R.id.share_moment_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share2Moment();
            }
        });

        rootView.findViewById(R.id.share_saved_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share2Gallery();
            }
        });

        rootView.findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets cancel still close the dialog after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void setPresenter(GameResultContract.ShareRecordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getDialogViewId() {
        return R.layout.fgm_share_record_layout;
    }

    @Override
    public void showShareImg(@NonNull final Bitmap bm) {
        // Observable.just(1) only carries the work onto the main thread, so showShareImg may be
        // called from a background thread; the emitted value is ignored.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // rootView is read when the emission arrives, so the dialog's view must
                        // still exist then.
                        ImageView shareImg = rootView.findViewById(R.id.share_record_img);
                        shareImg.setImageBitmap(bm);
                    }

                    @Override
                    public void onError(Throwable e) {
                        this.dispose();
                    }

                    @Override
                    public void onComplete() {
                        this.dispose();
                    }
                });
    }

    @Override
    public Bitmap getShareImg() {
        ImageView shareImg = rootView.findViewById(R.id.share_record_img);
        shareImg.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the returned bitmap stays valid after the next line
        // disables and discards the drawing cache.
        Bitmap bm = Bitmap.createBitmap(shareImg.getDrawingCache());
        shareImg.setDrawingCacheEnabled(false);
        return bm;
    }
}
