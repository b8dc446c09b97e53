/*
 * Starts a live broadcast from a process-wide singleton: it makes sure the user is logged in,
 * calls the room pre-start API, and then either opens the streaming screen or opens the tip for
 * becoming an anchor. The caller's listener is kept in a field and told onPrestart before the
 * request, then onSuccess or onFailed on the main thread. Each request subscription is collected
 * in a CompositeDisposable, which release clears while also dropping the listener and calling
 * destory on the singleton holder.
 */
package com.zalretor.live.utils.pushstream;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.logging.Singleton2;
import com.zalretor.live.business.pushstream.activity.LiveStartActivity;
import com.zalretor.live.log.push.StreamLogHelper;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.stream.PrestartRequest;
import com.zalretor.live.network.entity.stream.PrestartResponse;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.login.base.LoginKey;
import com.zalretor.record.util.FastClickChecker;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushStreamManager {

    public interface PushStreamListener {

        void onPrestart();

        void onFailed();

        void onSuccess();
    }

    /**
     * Only the latest listener is kept; a new start call replaces it, and results go to whichever
     * listener is set when the request finishes.
     */
    private PushStreamListener listener;

    private static final Singleton2<PushStreamManager> instanceHolder = new Singleton2<PushStreamManager>(){
        @Override
        protected PushStreamManager create() {
            return new PushStreamManager();
        }
    };

    private CompositeDisposable disposables;
    private Context appContext;

    private PushStreamManager() {
        disposables = new CompositeDisposable();
        appContext = AppManger.getInstance().getApp();
    }

    public static PushStreamManager getInstance() {
        return instanceHolder.get();
    }

    public void startPushStream(final FragmentActivity activity, PushStreamListener listener) {
        // Rapid repeat taps return here, before the listener is replaced or any request is sent.
        if (FastClickChecker.isFastClick()) return;
        this.listener = listener;
        // When the user is not logged in, the pre-start only runs from the login success callback;
        // if login does not succeed, nothing in this class notifies the listener.
        if (UserInfoManager.isLogin(AppContextHolder.getAppContext())) {
            prestartStream(activity);
        } else {
            LiveLoginHelper.checkLogin(activity, new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    prestartStream(activity);
                }
            });
        }
    }

    private void prestartStream(final FragmentActivity activity) {
        if (listener != null) listener.onPrestart();
        Observable<RealRsp<PrestartResponse>> prestartResponseObservable =
                Speedy.get().appendObservalApi(RoomApi.class).preStartRoom(new Gson().toJson(new PrestartRequest()));
        prestartResponseObservable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Registered so that release can cancel a request still in flight.
                disposables.add(disposable);
            }
        }).map(new Function<RealRsp<PrestartResponse>, PrestartResponse>() {
            @Override
            public PrestartResponse apply(RealRsp<PrestartResponse> prestartResponseRealRsp) throws Exception {
                // A missing wrapper or missing data becomes an error, which reaches the error
                // consumer as a plain exception and so gets the generic failure toast and
                // onFailed.
                if (prestartResponseRealRsp == null || prestartResponseRealRsp.data == null) {
                    throw new IllegalArgumentException("data error");
                }
                return prestartResponseRealRsp.data;
            }
        }).delay(100, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<PrestartResponse>() {
            @Override
            public void accept(PrestartResponse prestartResponse) throws Exception {
                if (prestartResponse != null) {
                    // is_anchor 1 opens the streaming screen only with a non-empty push URL,
                    // otherwise a failure toast; any other value opens be_anchor_tip and reports
                    // the recruit event.
                    if (prestartResponse.getIs_anchor() == 1) {
                        if (TextUtils.isEmpty(prestartResponse.getPush_stream_url())) {
                            Toaster.show(AppContextHolder.getAppContext(), "开播失败，请稍候重试");
                        } else {
                            LiveStartActivity.start(activity, prestartResponse.getPush_stream_url(), prestartResponse.getName(), prestartResponse.getLocation());
                        }
                    } else {
                        LiveIntentUtil.startIntentSafely(activity, prestartResponse.getBe_anchor_tip());
                        StreamLogHelper.reportWithSource(0,0,"stream_recruit_show","recruit");
                    }
                }
                // Called for every successful response, including the empty-URL toast case and a
                // null response.
                if (listener != null) listener.onSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only a CodeThrowable with code U0008 is handled specially: it shows the server
                // message or the default one, parses the error data as JSON, opens
                // data.be_anchor_tip when present and reports the recruit event even without a
                // tip. A parse failure, and every other error, shows the generic failure toast.
                if (throwable instanceof CodeThrowable) {
                    CodeThrowable codeThrowable = (CodeThrowable) throwable;
                    if ("U0008".equals(codeThrowable.code)) {
                        if (!TextUtils.isEmpty(((CodeThrowable) throwable).getMessage())) {
                            Toaster.show(codeThrowable.getMessage());
                        } else {
                            Toaster.show("开播失败，请稍候重试");
                        }
                        try {
                            JSONObject object = new JSONObject(codeThrowable.data);
                            JSONObject dataObj = object.optJSONObject("data");
                            if (dataObj != null && dataObj.has("be_anchor_tip")) {
                                LiveIntentUtil.startIntentSafely(activity, dataObj.optString("be_anchor_tip"));
                            }
                            StreamLogHelper.reportWithSource(0,0,"stream_recruit_show","recruit");
                        } catch (Exception e) {
                            Toaster.show("开播失败，请稍候重试");
                        }
                    } else {
                        Toaster.show("开播失败，请稍候重试");
                    }
                } else {
                    Toaster.show("开播失败，请稍候重试");
                }
                // Reached after every error path.
                if (listener != null) listener.onFailed();
            }
        });
    }

    public void release() {
        // clear disposes pending subscriptions but keeps the CompositeDisposable usable, and
        // nulling the listener stops any later callbacks.
        if (instanceHolder != null) {
            instanceHolder.destory();
        }
        if (disposables != null) {
            disposables.clear();
        }

        listener = null;
    }
}
