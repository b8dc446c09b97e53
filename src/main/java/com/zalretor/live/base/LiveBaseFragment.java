/*
 * Base fragment for live screens whose class load runs the LiveBaseInit hook.
 */
package com.zalretor.live.base;

import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;

/**
 * live 直播相关的基本 fragment
 */
public abstract class LiveBaseFragment<T extends BasePresenter> extends BaseFragment<T> {

    static {
        LiveBaseInit.init();
    }
}
