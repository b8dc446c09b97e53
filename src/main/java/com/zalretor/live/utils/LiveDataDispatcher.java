/*
 * Routes each incoming LiveData message to one abstract handler chosen by its type string, after
 * dropping messages meant for another room. A subclass supplies the room id and the handlers. Most
 * handlers receive only the first PlainData element and are skipped when the list is empty, while
 * danmu, gift, announcement and special gift messages pass the whole LiveData. Unknown types are
 * ignored.
 */
package com.zalretor.live.utils;

import android.text.TextUtils;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveData;
import com.zalretor.live.network.entity.live_msg.PlainData;

import java.util.List;

/**
 * Desc : live data dispatcher
 */

public abstract class LiveDataDispatcher implements LiveDataListener {
    @Override
    public void onLiveData(LiveData ld) {
        // A message is kept if it is global (isGlobal 1), is a recall or notice, has sid 0, or has
        // a sid equal to getRoomId(). For example, a live_danmu with sid 42 in room 7 is dropped,
        // while the same message with sid 0 is delivered.
        if (ld.getIsGlobal() != 1 &&
                !TextUtils.equals(ld.getType(), "live_recall_message") &&
                !TextUtils.equals(ld.getType(), "live_notice") &&
                ld.getSid() != 0 &&
                ld.getSid() != getRoomId()) return;
        // Switching on a String needs a non-null type, and most cases call size() on
        // getPlainData() without a null check.
        switch (ld.getType()) {
            case "live_welcome":
                if (ld.getPlainData().size() > 0) {
                    onWelcome(ld.getPlainData().get(0), ld.getComment());
                }
                break;
            case "live_danmu":
            case "live_gift":
            case "announcement":
                // Text danmu gets the whole message with no PlainData and isVoice false; the voice
                // case below passes the reverse.
                onDanmu(ld, null, false);
                break;
            case "toast":
                if (ld.getPlainData().size() > 0) onToast(ld.getPlainData().get(0).getMsg());
                break;
            case "live_dialog":
                if (ld.getPlainData().size() > 0) onDialog(ld.getPlainData().get(0));
                break;
            case "live_number":
                if (ld.getPlainData().size() > 0)
                    onNumber(ld.getPlainData().get(0).getSub_type(), ld.getPlainData().get(0).getValue());
                break;
            case "live_finish":
            case "live_pause":
            case "live_resume":
                // The three lifecycle types share one handler, which gets the type string and the
                // sid from the first PlainData rather than the message's own sid.
                if (ld.getPlainData().size() > 0)
                    onLifecycle(ld.getType(), ld.getPlainData().get(0).getSid());
                break;
            case "live_voice_danmu":
                if (ld.getPlainData().size() > 0)
                    onDanmu(null, ld.getPlainData().get(0), true);
                break;
            case "live_recall_message":
                List<PlainData> plainData = ld.getPlainData();
                // Unlike the other cases, this one tolerates a null list and a null first element.
                if (!CollectionUtil.isCollectionEmpty(plainData)) {
                    PlainData p = plainData.get(0);
                    if (p != null) onRecall(plainData.get(0));
                }
                break;
            case "live_notice":
                if (ld.getPlainData().size() > 0) onNotice(ld.getPlainData().get(0));
                break;
            case "live_window":
                if (ld.getPlainData().size() > 0) onWindow(ld.getPlainData().get(0));
                break;
            case "live_user_action":
            case "live_user_level":
                if (ld.getPlainData().size() > 0)
                    onUserAction(ld.getPlainData().get(0), ld.getType());
                break;
            case "live_update":
                if (ld.getPlainData().size() > 0) onUpdate(ld.getPlainData().get(0));
                break;
            case "live_gift_special":
                // Passed through without checking PlainData, leaving any validation to the
                // subclass.
                onGiftSpecial(ld);
                break;
            default:
        }
    }

    protected abstract void onGiftSpecial(LiveData ld);

    protected abstract void onDanmu(LiveData ld, PlainData plain, boolean isVoice);

    protected abstract void onDialog(PlainData plain);

    protected abstract void onUserAction(PlainData pd, String type);

    protected abstract void onWelcome(PlainData pd, List<Comment> commentList);

    protected abstract void onToast(String msg);

    protected abstract void onNumber(String subType, long value);

    protected abstract void onRecall(PlainData pd);

    protected abstract void onLifecycle(String type, long targetSid);

    protected abstract void onNotice(PlainData notice);

    protected abstract void onWindow(PlainData window);

    protected abstract void onUpdate(PlainData pd);

    protected abstract long getRoomId();
}
