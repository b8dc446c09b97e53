/*
 * Pairs a name with a string map, storing both as given. getParams returns that same map, so any
 * change made through it is visible to every holder.
 */
package com.lorvidor.lazymelon.model;

import java.util.HashMap;

/**
 * 名称及其key-value参数
 */

public class NamedParams {

    public NamedParams(String name, HashMap<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    private String name;
    private HashMap<String, String> params;
}
