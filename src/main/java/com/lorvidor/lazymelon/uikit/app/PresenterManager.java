package com.lorvidor.lazymelon.uikit.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenters of one fragment view, attached to and detached from it together.
 */
class PresenterManager {
  final List<BasePresenter> presenters = new ArrayList<>();

  @SuppressWarnings("unchecked")
  void attachView(Object view) {
    for (BasePresenter presenter : presenters) {
      presenter.attachView(view);
    }
  }

  void detachView() {
    for (BasePresenter presenter : presenters) {
      presenter.detachView();
    }
  }
}
