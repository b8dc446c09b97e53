/*
 * Provides the user service at the route path "/service/user"; its init callback performs no
 * setup.
 */
package com.lorvidor.lazymelon.user;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/service/user")
public class UserServiceImpl implements UserService {

    private LongSparseArray<Boolean> flagMap = new LongSparseArray<>();

    @Override
    public void init(Context context) {

    }
}
