/*
 * Adds login outcome callbacks to the base listener: success, failure with a LoginFailEnum reason,
 * and cancel.
 */
package com.zalretor.login.listener;

import com.lorvidor.lazymelon.util.EMConstant;

public interface LoginListener extends BaseLoginListener {

   void onLoginSuccess();

   void onLoginFail(EMConstant.LoginFailEnum errorStatus);

   void onLoginCancel();
}
