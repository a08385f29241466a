/*
 * Copies the isChecking flag from the launching intent into a SmPerCertificationActivity; it also
 * looks up ARouter's serialization service.
 */
package com.lanririo.guimi.ui.sm;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SmPerCertificationActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SmPerCertificationActivity substitute = (SmPerCertificationActivity)target;
    // The field's current value serves as the default, so a missing extra leaves it false.
    substitute.isChecking = substitute.getIntent().getBooleanExtra("isChecking", substitute.isChecking);
  }
}
