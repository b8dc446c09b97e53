/*
 * Shows a comment's text inside the content layout that BaseCommentHolder inflates from
 * getContentLayoutId; textView is looked up in contentView once the base constructor has returned.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.ui.adapter.CommentListAdapter;

/**
 * 文字评论Holder.
 */
public class TextCommentHolder extends BaseCommentHolder {

    private TextView textView;

    public TextCommentHolder(ViewGroup parent, Context context, CommentListAdapter adapter) {
        super(parent, context, adapter);
        initViews();
    }

    @Override
    public void setData(CommentResp.CommentBean commentBean) {
        super.setData(commentBean);
        textView.setText(commentBean.getText());
    }

    private void initViews() {
        textView = contentView.findViewById(R.id.tv_comment_text);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.square_comment_text_item;
    }
}
