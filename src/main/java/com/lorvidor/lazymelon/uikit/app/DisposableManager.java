package com.lorvidor.lazymelon.uikit.app;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * @Description: Disposable manager, to simplify disposable management.
 */
public class DisposableManager {

  private CompositeDisposable disposables;


  /**
   * After dispose the field is null, so a later add starts a new composite rather than reusing the
   * disposed one.
   */
  public void add(Disposable d) {
    if (disposables == null) {
      disposables = new CompositeDisposable();
    }

    disposables.add(d);
  }

  /**
   * Disposes what was added and keeps the manager usable for later adds.
   */
  public void clear() {
    if (disposables != null) {
      disposables.clear();
    }
  }

  public void dispose() {
    if (disposables != null) {
      disposables.dispose();
      disposables = null;
    }
  }
}
