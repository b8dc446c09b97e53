/*
 * A LoginBindListener whose callbacks all do nothing, carrying only a string key that decides
 * equality.
 */
package com.zalretor.login.base;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.login.listener.LoginBindListener;

public class LoginKey implements LoginBindListener {
    private String key;

    public LoginKey(){

    }

    public LoginKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        // The type check runs first, so a non-LoginKey or null argument is unequal; the same
        // instance compared with itself is equal even when its key is null.
        if(!(obj instanceof LoginKey)){
            return false;
        }

        if(this == obj){
            return true;
        }

        LoginKey loginKey = (LoginKey) obj;
        // Distinct instances with a null key never match: new LoginKey(null).equals(new
        // LoginKey(null)) is false, while two keys "a" compare true.
        if(key == null || loginKey.getKey() == null){
            return false;
        }

        return key.equals(loginKey.getKey());
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginFail(EMConstant.LoginFailEnum errorStatus) {

    }

    @Override
    public void onLoginBindSkip() {

    }

    @Override
    public void onCloseDrawers() {

    }

    @Override
    public void onUserMent() {

    }

    @Override
    public void onUserPrivacy() {

    }

    @Override
    public void onOauth(String tag, String reason) {

    }

    @Override
    public void onLogout() {

    }
}
