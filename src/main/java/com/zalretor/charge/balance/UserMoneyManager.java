package com.zalretor.charge.balance;

import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.charge.network.ChargeApi;
import com.zalretor.charge.network.entity.UserMoney;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of the user's balance; refresh() fetches it and tells each of them on the
 * main thread. A failed fetch tells nobody.
 */
public class UserMoneyManager {

    private static final List<UserMoneyListener> listeners = new CopyOnWriteArrayList<>();

    public interface UserMoneyListener {
        void onUserMoneyChanged(UserMoney userMoney);
    }

    public static void addListener(UserMoneyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(UserMoneyListener listener) {
        listeners.remove(listener);
    }

    public static void refresh() {
        Speedy.get().appendObservalApi(ChargeApi.class)
                .fetchUserMoney("{}")
                .compose(SchedulerTransformer.<RealRsp<UserMoney>>create())
                .subscribe(rsp -> notifyListeners(rsp.data), throwable -> { });
    }

    private static void notifyListeners(UserMoney userMoney) {
        for (UserMoneyListener listener : listeners) {
            listener.onUserMoneyChanged(userMoney);
        }
    }
}
