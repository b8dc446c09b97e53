/*
 * Shows which player grabbed the mic: their avatar, their name and a rounded red background.
 * setData must be called before initData, which reads the response. When the grabber is the local
 * user, the name becomes a fixed label and the device vibrates as a cue.
 */
package com.zalretor.android.jarvis.section.room;

import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.RoomManager;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.jarvis.utils.ToastUtil;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayStateMicGetFragment extends PlayStateFragment {




    private GetMicResponse getMicResponse;

    public PlayStateMicGetFragment() {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_mic_get;
    }

    public void setData(GetMicResponse getMicResponse) {
        this.getMicResponse = getMicResponse;
    }

    @Override
    public void initData() {
        super.initData();

        // Builds a rounded drawable from the red_button bitmap, with 30dp corners and
        // anti-aliasing so the curves stay smooth.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.red_button));

        drawable.getPaint().setAntiAlias(true);
        drawable.setCornerRadius(GlideUtils.dip2Px(30));
        rootView.findViewById(R.id.wave_container).setBackground(drawable);

        GlideUtils.loadAvatar((CircleImageView)rootView.findViewById(R.id.iv_mic_get_avatar), getMicResponse.getData().getUser());
        TextView nickView = (TextView) rootView.findViewById(R.id.tv_mic_get_avatar);
        // RoomManager.isSelf decides between the local user's label plus vibration and the
        // grabber's screen name.
        if(RoomManager.isSelf(getMicResponse.getData().getUser())){
            nickView.setText("你");
            ToastUtil.vibrate();
        } else {
            nickView.setText(getMicResponse.getData().getUser().getScreen_name());
        }

    }

    @Override
    protected void LazyLoad() {

    }
}
