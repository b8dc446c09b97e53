/*
 * Base holder for one comment row: it inflates a shared row layout, inflates a subclass-chosen
 * content layout into the row's content frame, and fills the author header from a CommentBean.
 * Clicking the avatar or nickname opens the commenter's profile, ignoring rapid repeat clicks.
 * toggleAudio switches a comment's audio status and asks the shared adapter to play or stop it.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.view.SexView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.ui.adapter.CommentListAdapter;

public abstract class BaseCommentHolder extends BaseViewHolder<CommentResp.CommentBean> {
    private ImageView avatarView;
    private TextView nicknameView;
    private SexView sexView;
    private TextView locationView;
    private TextView timeView;
    private TextView ownerTagView;
    public View contentView;
    public Context context;
    public CommentListAdapter adapter;

    public BaseCommentHolder(ViewGroup parent, Context context, CommentListAdapter adapter ) {
        super(parent, R.layout.square_comment_item_base);
        // getContentLayoutId runs inside the constructor, before subclass fields are initialized,
        // so implementations must return a value that needs no instance state.
        contentView = View.inflate(context, getContentLayoutId(), (ViewGroup)itemView.findViewById(R.id.fl_comment_content));
        this.context = context;
        this.adapter = adapter;

        bindViews(itemView);
    }

    @Override
    public void setData(CommentResp.CommentBean t) {
        // The owner tag shows only when the comment's uid equals the adapter's authorUid, and is
        // hidden otherwise so recycled rows do not keep it.
        if(adapter.authorUid == t.getUid()){
            ownerTagView.setVisibility(View.VISIBLE);
        }else{
            ownerTagView.setVisibility(View.GONE);
        }
        if(t.getUser()!=null){
            // The avatar loads only while the context is alive; otherwise the recycled view keeps
            // whatever image it last showed.
            if(ImageLoader2.isContextAlive(context)){
                ImageLoader2.loadCircleImageInContext(context,t.getUser().getUser_icon(),R.drawable.v8_author_avatar_default,avatarView);
            }
            if(TextUtils.isEmpty(t.getUser().getNick_name())) {
                nicknameView.setText(context.getString(R.string.square_default_nickname));
            }else{
                nicknameView.setText(t.getUser().getNick_name());
            }
            // Sex 1 sets 1, any other positive value sets 2, and zero or negative hides the view.
            if(t.getUser().getSex() > 0){
                sexView.setVisibility(View.VISIBLE);
                if(t.getUser().getSex() == 1) {
                    sexView.setSex(1);//男
                }else{
                    sexView.setSex(2);//女
                }
            }else{
                sexView.setVisibility(View.GONE);
            }
        }else{
            // Without a user object the header falls back to the default avatar and nickname, and
            // the sex view is hidden.
            avatarView.setImageResource(R.drawable.v8_author_avatar_default);
            nicknameView.setText(context.getString(R.string.square_default_nickname));
            sexView.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(t.getCity_name())){
            locationView.setVisibility(View.GONE);
        }else{
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(t.getCity_name());
        }
        timeView.setText(t.getAdd_time());
        // Listeners are reassigned on every bind so a recycled holder opens the profile of the
        // comment it now shows.
        View.OnClickListener onClickListener = v -> onContentClick(t, v);
        avatarView.setOnClickListener(onClickListener);
        nicknameView.setOnClickListener(onClickListener);
    }

    private void onContentClick(CommentResp.CommentBean comment, View v) {
        if(CommonHelper.isRapidClick()) return;
        gotoUserProfile(comment.getUid());
    }

    private void gotoUserProfile(long authorId) {
        AppManger.getInstance().getN().gotoProfile(authorId, context );
    }


    private void bindViews(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_comment_avatar);
        nicknameView = itemView.findViewById(R.id.tv_comment_nickname);
        sexView = itemView.findViewById(R.id.sv_comment_sex);
        locationView = itemView.findViewById(R.id.tv_comment_location);
        timeView = itemView.findViewById(R.id.tv_comment_time);
        ownerTagView = itemView.findViewById(R.id.tv_owner_tag);
    }

    protected abstract int getContentLayoutId();

    /**
     * Status 2 becomes 3 and stops audio; any other status becomes 2 and plays this comment at the
     * holder's data position. The bean is changed before the adapter call, and getAudio() must not
     * return null.
     */
    void toggleAudio(CommentResp.CommentBean commentBean) {
        if(commentBean == null){
            return;
        }

        if(commentBean.getAudio().getAudioStatus() == 2){
            commentBean.getAudio().setAudioStatus(3);
            adapter.stopAudio();
        }else{
            commentBean.getAudio().setAudioStatus(2);
            adapter.playComment(commentBean, getDataPosition());
        }
    }
}
