package com.lorvidor.lazymelon.user;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter provider for the user service; ServiceLocator looks it up under "/service/user".
 */
public interface UserService extends IProvider {
}
