/*
 * Pairs a list position with its ListBean; both are fixed in the constructor, as the class has
 * getters but no setters.
 */
package com.zalretor.square.model;

import com.zalretor.square.network.entity.ListBean;

public class PositionedBean {
    private int position;
    private ListBean bean;

    public PositionedBean(int position, ListBean bean) {
        this.position = position;
        this.bean = bean;
    }

    public int getPosition() {
        return position;
    }

    public ListBean getBean() {
        return bean;
    }
}
