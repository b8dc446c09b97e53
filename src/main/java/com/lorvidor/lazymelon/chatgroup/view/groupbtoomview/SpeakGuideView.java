package com.lorvidor.lazymelon.chatgroup.view.groupbtoomview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvidor.lazymelon.chatgroup.OnBottomPopListener;
import com.zalretor.android.jarvis.R;

import java.util.Map;

/**
 * The speak guide at the bottom of a group: a tap on "say hello" sends the greeting and closes it.
 */
public class SpeakGuideView implements IBottomPopView {

    public interface OnSayHelloListener {
        void onSayHello();
    }

    private final View view;
    private final OnBottomPopListener popListener;

    public SpeakGuideView(Activity activity, OnBottomPopListener popListener,
            final OnSayHelloListener sayHelloListener) {
        this.popListener = popListener;
        view = LayoutInflater.from(activity).inflate(R.layout.view_group_speak_guide, null);
        view.setVisibility(View.GONE);
        view.findViewById(R.id.tv_say_hello).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sayHelloListener.onSayHello();
                onDismiss();
            }
        });
    }

    @Override
    public GroupBottomViewManager.ViewType getType() {
        return GroupBottomViewManager.ViewType.SPEAK_GUIDE;
    }

    @Override
    public Map<String, Object> getExtra() {
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        popListener.onBottomViewDismiss(getType());
    }
}
