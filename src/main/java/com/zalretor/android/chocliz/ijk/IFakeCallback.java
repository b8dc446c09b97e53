/*
 * Receives FakeChoclizPlayer's error, completion and prepared events, each with the Chocliz that
 * was loaded.
 */
package com.zalretor.android.chocliz.ijk;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;

public interface IFakeCallback {

  void onError(Chocliz error);

  void onPlayComplete(Chocliz complete);

  void onPrepared(Chocliz prepared);

}
