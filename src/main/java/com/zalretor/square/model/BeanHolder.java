/*
 * Wraps a single ListBean set in the constructor; with no setter, it is only read afterwards.
 */
package com.zalretor.square.model;

import com.zalretor.square.network.entity.ListBean;

public class BeanHolder {
    private ListBean bean;

    public BeanHolder(ListBean bean) {
        this.bean = bean;
    }

    public ListBean getBean() {
        return bean;
    }
}
