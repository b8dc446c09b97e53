/*
 * Shows whichever module name setModuleName stored, which must be set before the view is created
 * because getModuleName is read then.
 */
package com.lorvidor.lazymelon.uhrn.fragment;

public class TestFragment extends BaseReactFragment {

    private String moduleName;

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName){
        this.moduleName=moduleName;
    }

}
