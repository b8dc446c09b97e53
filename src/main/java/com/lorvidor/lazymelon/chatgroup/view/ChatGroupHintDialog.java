/*
 * Shows an in-page welcome card as a LinearLayout, not a window. setData fills in the group
 * owner's name, city and avatar and a greeting that shows the current user's nickname in red, then
 * makes the card visible. The close icon and dismiss only hide it, so the same instance can be
 * filled and shown again.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.zalretor.android.jarvis.R;

import io.reactivex.disposables.CompositeDisposable;

public class ChatGroupHintDialog extends LinearLayout {
    private SimpleDialog simpleDialog;
    private final String TAG = "ChatGroupTipsDialog";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ChatGroupHintDialog(Context context) {
        this(context, null);
    }

    public ChatGroupHintDialog(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatGroupHintDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_xgroup_tips, this);
    }


    public void setData(FragmentActivity activity, ChatUserBean info) {
        // Exits early only for a null or finishing activity; info is used with no null check, so
        // it must be non-null.
        if (activity == null || activity.isFinishing()) return;
        setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.tv_xgroup_name)).setText(info.getNick_name());
        ((TextView) findViewById(R.id.vs_source)).setText(info.getCity());
        RankAuthorView authorUserView = (RankAuthorView) findViewById(R.id.avatar);
        authorUserView.getAuthorView().loadImage(getContext(), info.getUser_icon(), R.drawable.v8_author_avatar_default);
        // The string is built as HTML so the nickname can be colored by the font tag.
        String text = " " + "你好 " + "<font color=\"#FF524E\">" +
                (UserInfoManager.getNickName(MainApplication.getInstance())) + "</font>"
                + "欢迎进入我的群聊,\r\n跟群里的朋友打声招呼吧~";
        // The line break is changed to a br tag because Html.fromHtml treats raw line breaks as
        // plain whitespace.
        text = text.replace("\r\n", "<br />").replace(" ", " ");
        ((AppCompatTextView) findViewById(R.id.content)).setText(Html.fromHtml(text));
        findViewById(R.id.iv_tips_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void dismiss() {
        setVisibility(GONE);
    }


    /**
     * CompositeDisposable.clear disposes what it holds but leaves the container usable, unlike
     * dispose.
     */
    public void clear() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

}
