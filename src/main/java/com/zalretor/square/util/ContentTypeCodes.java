/*
 * Builds a short code naming which kinds of content a feed item carries, one letter per kind in
 * the fixed order A to F: text, audio with a file URL, a non-empty image list, video with a
 * non-zero id, a song with lyrics, and a group chat with a group id. A null item or null content
 * yields an empty string. For example, an item with text and images but nothing else gives "AC".
 */
package com.zalretor.square.util;

import android.text.TextUtils;

import com.zalretor.square.network.entity.ListBean;

public class ContentTypeCodes {

    public static String buildContentCode(ListBean bean) {
        if (bean==null || bean.getContent()==null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bean.getContent().getText())) {
            sb.append("A");
        }
        if (bean.getContent().getAudio() != null
                && !TextUtils.isEmpty(bean.getContent().getAudio().getFile_url())) {
            sb.append("B");
        }
        if (bean.getContent().getImages() != null
                && !bean.getContent().getImages().isEmpty()) {
            sb.append("C");
        }
        if (bean.getContent().getVideo() != null
                && bean.getContent().getVideo().getVid() != 0) {
            sb.append("D");
        }
        if (bean.getContent().getSong() != null
                && !TextUtils.isEmpty(bean.getContent().getSong().getLyrics())) {
            sb.append("E");
        }
        if (bean.getContent().getGroup_chat() != null
                && !TextUtils.isEmpty(bean.getContent().getGroup_chat().getGroup_id())) {
            sb.append("F");
        }
        return sb.toString();
    }
}
