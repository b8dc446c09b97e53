/*
 * Base support fragment combining presenter setup, RxJava disposal and a computed page visibility.
 * checkVisibility recomputes visibility when the host activity resumes or pauses, the fragment is
 * hidden, its view attaches or detaches, or a ViewPager changes the user-visible hint. The result
 * goes to one registered listener, which lets a parent BaseFragment drive its child. onCreate
 * builds the presenter and disposable managers. onCreateView inflates the layout when none is
 * cached and reattaches presenters, while onDestroyView detaches them and disposes subscriptions.
 */
package com.lorvidor.lazymelon.uikit.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.uikit.dialog.LoadingDialog;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements
    View.OnAttachStateChangeListener, VisibilityListener {

  /**
   * Cached inflated layout, cleared in onDestroyView.
   */
  protected View rootView;
  protected T mPresenter;
  protected boolean isViewInitiated;
  protected SimpleDialog loadingDialog;
  protected Activity mActivity;
  private DisposableManager mDisposableManager;
  private PresenterManager mPresenterManager;
  /**
   * Set from onResume and onPause; used as the outer visibility when there is no BaseFragment
   * parent.
   */
  private boolean mParentActivityVisible = false;
  private BaseFragment mParentFragment;
  /**
   * Last computed visibility; children read it through isRefreshable.
   */
  private boolean mVisible = false;
  /**
   * Only one listener is held, so when several children attach to one parent, the last to attach
   * receives the parent's changes.
   */
  private VisibilityListener mListener;
  /**
   * Set in onDestroyView so the next onCreateView reattaches the presenter view.
   */
  private boolean mPresenterViewDetached = false;
  /**
   * Defaults to true so fragments outside a ViewPager count as user-visible and load data in
   * onActivityCreated.
   */
  private boolean isVisibleToUser = true;


  public void setOnVisibilityChangedListener(VisibilityListener listener) {
    mListener = listener;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Visibility then follows window attach and detach; onViewDetachedFromWindow removes this
    // registration again.
    view.addOnAttachStateChangeListener(this);
  }

  public boolean isAvailable() {
    return isAdded() && !isDetached();
  }

  /**
   * 接收父Fragment转发的可见性
   */
  @Override
  public void onFragmentVisibilityChanged(boolean isVisibleToUser) {
    checkVisibility(isVisibleToUser);
  }

  /**
   * 使宿主Activity能转发可见性。
   */
  protected void onActivityVisibilityChanged(boolean isVisibleToUser) {
    // Stored before recomputing, because checkVisibility reads this flag when there is no
    // BaseFragment parent.
    mParentActivityVisible = isVisibleToUser;
    checkVisibility(isVisibleToUser);
  }

  /**
   * 宿主Activity可见性转发。
   */
  @Override
  public void onResume() {
    super.onResume();
    onActivityVisibilityChanged(true);
  }

  /**
   * 宿主Activity可见性转发
   */
  @Override
  public void onPause() {
    super.onPause();
    onActivityVisibilityChanged(false);
  }

  /**
   * 这里强制卸载监听，并清空FragmentManager的引用。
   */
  @Override
  public void onDetach() {
    // Unregisters only if the parent's listener is still this fragment, so a sibling that attached
    // later keeps its registration.
    if (mParentFragment != null && mParentFragment.mListener == this) {
      mParentFragment.setOnVisibilityChangedListener(null);
    }
    super.onDetach();
    // super.isVisible is false once detached, so this drops mVisible to false and notifies this
    // fragment's listener if it was visible.
    checkVisibility(false);
    mParentFragment = null;
    // Clears the private child and parent FragmentManager fields of the support Fragment by
    // reflection; a missing field or denied access only prints the stack trace.
    try {
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);
      Field fieldFragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
      fieldFragmentManager.setAccessible(true);
      fieldFragmentManager.set(this, null);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast requires an Activity context; any other context throws ClassCastException here.
    this.mActivity = (Activity) context;
    Fragment parent = getParentFragment();
    // Only a BaseFragment parent can forward visibility; under a plain Fragment parent,
    // mParentFragment stays null and the activity flag is used.
    if (parent instanceof BaseFragment) {
      this.mParentFragment = (BaseFragment) parent;
      mParentFragment.setOnVisibilityChangedListener(this);
    }
    checkVisibility(true);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    checkVisibility(!hidden);
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    checkVisibility(true);
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    // Deregisters on the first detach, so no further attach events arrive until onViewCreated
    // registers again.
    v.removeOnAttachStateChangeListener(this);
    checkVisibility(false);
  }

  /**
   * 由ViewPager转发的可见性。
   *
   * @param isVisibleToUser
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.isVisibleToUser = isVisibleToUser;
    checkVisibility(isVisibleToUser);

    if (isVisibleToUser) {
      // There is no loaded flag, so each switch to visible calls lazyLoadData again once the view
      // is ready.
      loadDataIfReady();
    }
  }

  private void checkVisibility(boolean visibility) {
    // The argument only filters events: one matching the current state is ignored, and otherwise
    // the full condition below decides. Example: with mVisible false and the activity paused,
    // checkVisibility(true) computes false and notifies no one.
    if (visibility == mVisible) {
      return;
    }
    // Outer visibility comes from the parent fragment's computed state when there is a
    // BaseFragment parent, otherwise from the host activity's resume state.
    boolean isShown = mParentFragment == null ? mParentActivityVisible : mParentFragment
        .isRefreshable();
    boolean isVisible = super.isVisible();
    boolean isUserVisible = isVisibleToUser;

    // 最终的判断标准
    boolean next = isShown && isVisible && isUserVisible;
    // Notifies only on real transitions, so repeated events never send duplicate callbacks.
    if (next != mVisible) {
      mVisible = next;
      pageObserver(mVisible);
    }
  }

  protected void pageObserver(boolean visibility) {
    // Subclasses overriding this should call super so child fragments stay informed.
    if (mListener != null) {
      mListener.onFragmentVisibilityChanged(visibility);
    }
  }

  /**
   * 最终判断结果，是否可以进行内容刷新
   */
  public boolean isRefreshable() {
    return mVisible;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // afterCreate runs before the managers exist, so it must not call addDisposable.
    afterCreate(savedInstanceState);
    mDisposableManager = new DisposableManager();

    mPresenterManager = new PresenterManager();
    mPresenter = createPresenter();
    if (mPresenter != null) {
      // The presenter from createPresenter comes first in the list; addPresenter then lets
      // subclasses append more before the manager gets the view from getPresenterView.
      mPresenterManager.presenters.add(mPresenter);
    }
    addPresenter(mPresenterManager.presenters);
    mPresenterManager.attachView(getPresenterView());
  }

  /**
   * 在onCreate中调用，页面初始化操作
   */
  protected void afterCreate(Bundle savedInstanceState) {
  }

  /**
   * 用于添加presenter
   */
  public void addPresenter(List<BasePresenter> presenter) {

  }

  protected T createPresenter() {
    return null;
  }

  /**
   * getPresenter时返回的presenterView
   */
  protected Object getPresenterView() {
    return this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Reattaches presenters that onDestroyView detached, before the new view is returned.
    if (mPresenterViewDetached) {
      mPresenterManager.attachView(getPresenterView());
      mPresenterViewDetached = false;
    }
    // initData runs only when the layout is inflated, not when the cached rootView is reused.
    if (rootView == null) {
      rootView = inflater.inflate(getContentViewId(), container, false);
      initData();
    } else {
      // A reused view may still sit in its old container and must be removed, because a View can
      // have only one parent.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Disposes everything added through addDisposable; a later add starts a new composite, so the
    // manager still works once the view is recreated.
    mPresenterManager.detachView();
    mPresenterViewDetached = true;
    mDisposableManager.dispose();
    rootView = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only drops the reference; the dialog itself is not dismissed here.
    loadingDialog = null;
  }

  public void addDisposable(Disposable disposable) {
    mDisposableManager.add(disposable);
  }

  public View getRootView() {
    return rootView;
  }

  public DisposableManager getDisposableManager() {
    return mDisposableManager;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    isViewInitiated = true;
    loadDataIfReady();
  }

  protected abstract int getContentViewId();

  public void initData() {
  }

  protected void lazyLoadData() {
  }

  private void loadDataIfReady() {
    // Example: if a ViewPager sets the hint to true before onActivityCreated, loading waits for
    // onActivityCreated; in the opposite order, setUserVisibleHint triggers it.
    if (isViewInitiated && isVisibleToUser) {
      lazyLoadData();
    }
  }

  public void showLoadingDialog() {
    showLoadingDialog(true);
  }

  public void showLoadingDialog(boolean cancelable) {
    // Builds a dialog only when none is held; the dismiss listener clears the field so the next
    // call builds a new one.
    if (loadingDialog == null && getActivity() != null) {
      loadingDialog = LoadingDialog.builder(getChildFragmentManager())
          .setCancelable(cancelable)
          .setDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
              loadingDialog = null;
            }
          })
          .build();
    }
  }

  public void dismissLoadingDialog() {
    if (loadingDialog != null && getActivity() != null) {
      try {
        // Any exception thrown while dismissing is swallowed.
        if (loadingDialog != null) {
          loadingDialog.dismissAllowingStateLoss();
        }
      } catch (Exception e) {

      }
    }
  }

  public T getPresenter() {
    return mPresenter;
  }

  public T getParentPresenter() {
    Fragment fragment = getParentFragment();
    if (fragment instanceof BaseFragment) {
      // Unchecked cast to T whatever the parent presenter's real type; returns null when the
      // parent is not a BaseFragment or has no presenter.
      return (T) ((BaseFragment) fragment).getPresenter();
    }
    return null;
  }

  public void showToast(String message) {
    if (getActivity() == null) {
      // Uses the context-free Toaster.show once the fragment has no activity.
      Toaster.show(message);
    } else {
      Toaster.show(getActivity(), message);
    }
  }

  public void showLongToast(String message) {
    if (getActivity() == null) {
      Toaster.show(message, Toaster.durationLong);
    } else {
      Toaster.show(getActivity(), message, Toaster.durationLong);
    }
  }

  /**
   * Not a framework callback: the host activity must call it to let the fragment handle Back.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && getActivity() != null && !getActivity().isFinishing()) {
      return close();
    } else {
      return false;
    }
  }

  protected boolean close() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      // Removes this fragment through the activity's fragment manager, allowing state loss;
      // returning true marks the key as consumed.
      getActivity().getSupportFragmentManager().beginTransaction().remove(this)
          .commitAllowingStateLoss();
      return true;
    } else {
      return false;
    }
  }
}
