/*
 * Shows the React Native module registered as UHRNKit through the base fragment.
 */
package com.lorvidor.lazymelon.uhrn.fragment;

public class MsgCenterFragment extends BaseReactFragment{

    @Override
    public String getModuleName() {
        return "UHRNKit";
    }
}
