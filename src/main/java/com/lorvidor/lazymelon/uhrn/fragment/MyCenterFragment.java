/*
 * Shows the React Native module registered as mypage through the base fragment.
 */
package com.lorvidor.lazymelon.uhrn.fragment;

public class MyCenterFragment extends BaseReactFragment{

    @Override
    public String getModuleName() {
        return "mypage";
    }

}
