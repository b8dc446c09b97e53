/*
 * Shows a voice comment. Each bind sets the voice view to playing or paused, sets its displayed
 * duration and sets a width scaled by the clip length. It also wires a click that toggles that
 * comment's audio.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.view.VoiceView;
import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.ui.adapter.CommentListAdapter;

public class VoiceCommentHolder extends BaseCommentHolder {

    private VoiceView voiceView;

    public VoiceCommentHolder(ViewGroup parent, Context context, CommentListAdapter adapter) {
        super(parent, context, adapter);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.square_comment_voice_item;
    }

    @Override
    public void setData(CommentResp.CommentBean data) {
        super.setData(data);

        if(data.getAudio() != null){
            // Any status other than 2 is drawn paused, and the current duration is reset to the
            // full duration, so the view shows the whole length.
            if(data.getAudio().getAudioStatus() == 2) {
                voiceView.play();
            } else {
                voiceView.pause();
                data.getAudio().setCurDuration(data.getAudio().getDuration());
            }
            int duration = data.getAudio().getCurDuration();
            voiceView.setDuration(duration);
            // Any exception while reading the duration or setting the width is printed and the
            // bind goes on.
            try {
                long allDuration = data.getAudio().getDuration();
                updateVoiceWidth(allDuration, voiceView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set on every bind so a recycled view toggles the comment now bound, not an earlier one.
        voiceView.setOnClickListener(v -> onContentClick(data, v));
    }

    private void onContentClick(CommentResp.CommentBean data, View v) {
        toggleAudio(data);
    }


    private void initViews() {
        voiceView = (VoiceView) contentView.findViewById(R.id.voice_view);
    }


    private void updateVoiceWidth(long allDuration, View view) {
        // The width in dp is 75 per 60000 units of allDuration*1000, added to 116. For example,
        // allDuration 30 gives 30000/60000*75+116 = 153.5 dp, and 0 gives 116 dp.
        int width = DensityUtil.dpToPx(context, allDuration * 1000L / 60000f * 75 + 116);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }


}
