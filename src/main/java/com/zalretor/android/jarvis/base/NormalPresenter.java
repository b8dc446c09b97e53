/*
 * Contract a presenter implements so its host Activity or Fragment can take it through setup,
 * resume and pause, view attach and detach, and destroy.
 */
package com.zalretor.android.jarvis.base;

public interface NormalPresenter {
    /**
     * 页面的初始化.
     */
    void initData();

    /**
     * 初始化完成之后调用.
     */
    void onActivityCreated();

    /**
     * Activity/Fragment onResume.
     */
    void onResume();

    /**
     * Activity/Fragment onPause.
     */
    void onPause();

    /**
     * 将View从Presenter中分离出去.
     */
    void onDetach();

    /**
     * 将View与Presenter关联.
     */
    void onAttach();

    /**
     * Presenter的Destroy,对应View的destroy.
     */
    void onDestroy();

}
