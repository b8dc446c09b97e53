package com.lorvidor.lazymelon.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.messages.entity.MessageTip;
import com.zalretor.android.jarvis.R;

/**
 * Makes the pop-up view of a new message's tip.
 */
public class MessageTipViewFactory {

    private static final MessageTipViewFactory instance = new MessageTipViewFactory();

    public static MessageTipViewFactory getInstance() {
        return instance;
    }

    /** Null when the tip has nothing to show. */
    public View createTipView(Context context, MessageTip tip) {
        if (context == null || tip == null || TextUtils.isEmpty(tip.getContent())) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.msg_tip_view, null);
        ((TextView) view.findViewById(R.id.msg_tip_title)).setText(tip.getTitle());
        ((TextView) view.findViewById(R.id.msg_tip_content)).setText(tip.getContent());
        return view;
    }
}
