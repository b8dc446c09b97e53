/*
 * Builds a category_title_sync event carrying two bar titles: the one shown before and the one
 * shown now.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CategoryTitleSync implements LogEvent {
    private JSONObject body = new JSONObject();

    /**
     * A null title removes its key rather than storing null, so the body may hold one title or
     * none.
     */
    public CategoryTitleSync(String oBarTitle, String cBarTitle) {
        try {
            body.put("o_bar_title", oBarTitle);      // 原bar标题
            body.put("c_bar_title", cBarTitle);      // 当前bar标题
        } catch (JSONException ignored) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "category_title_sync";
    }
}
