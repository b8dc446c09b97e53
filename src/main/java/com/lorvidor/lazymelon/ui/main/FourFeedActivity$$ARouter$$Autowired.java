/*
 * ARouter calls inject with the activity, which copies the "moduleName" and "from" string extras
 * of its current intent into the moduleName and fromSource fields; a missing extra leaves the
 * field null.
 */
package com.lorvidor.lazymelon.ui.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FourFeedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FourFeedActivity substitute = (FourFeedActivity)target;
    substitute.moduleName = substitute.getIntent().getStringExtra("moduleName");
    substitute.fromSource = substitute.getIntent().getStringExtra("from");
  }
}
