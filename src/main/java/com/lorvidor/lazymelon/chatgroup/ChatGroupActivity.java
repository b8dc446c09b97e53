/*
 * Opens the group chat screen and hosts one ChatGroupFragment that does the screen's work. Callers
 * use the static start overloads, and all of them pass through the seven-argument start, which
 * packs the group data, entity, entry source and optional reply video id, params and music into
 * Intent extras. onCreate hands those same extras to the fragment as its arguments, so the ARG_
 * keys here are what the launcher and the fragment share. After creation the activity relays
 * activity results, back presses and touch events to the fragment, and calls SwipeBackHelper from
 * onCreate, onPostCreate and onDestroy.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.record.util.FastClickChecker;

import java.util.HashMap;

@Route(path = "/act/chatGroup")
public class ChatGroupActivity extends BaseMVPActivity<ChatManager> {
    /**
     * Extra key for the data string; start always puts it, even when it is null.
     */
    protected static final String ARG_DATA_VIDEO_DATA = "xgroup_video_data";
    /**Entity bean*/
    protected static final String ARG_DATA_VIDEO_ENTITY = "xgroup_video_entity";
    protected static final String ARG_DATA_VIDEO_REPLY = "xgroup_video_reply";
    protected static final String ARG_DATA_VIDEO_PARAM = "xgroup_video_params";
    protected static final String ARG_DATA_VIDEO_MUSIC = "xgroup_video_music";

    protected static final String ARG_ADMIN_SHOW = "xgroup_admin_show";

    public static final int REQUEST_CODE_PICK = 1002;

    /**
     * Extra key for the GroupChatSource value, which start also puts when it is null.
     */
    protected static final String SOURCE = "SOURCE";

    /**
     * Created in onCreate, and the target of every call this activity relays.
     */
    private ChatGroupFragment chatGroupFragment;

    public static void start(Context context, String data, ChatGroup.GroupInfosBean entity, EMConstant.GroupChatSource source,
                             String videoId, HashMap<String,String> params, Music music) {
        // A tap that FastClickChecker treats as too quick ends here, so nothing is launched and no
        // impression id is stored.
        if (FastClickChecker.isFastClick()) {
            return;
        }

        if(entity != null){

           // A failure while storing the impression id is only printed, and the launch goes on
           // without it.
           try{
               ChatManager.get().setImpr_id(entity.getImpr_id());

           }catch (Exception e){
               e.printStackTrace();
           }
          }

        Intent intent = new Intent(context, ChatGroupActivity.class);
        intent.putExtra(ARG_DATA_VIDEO_DATA, data);
        intent.putExtra(ARG_DATA_VIDEO_ENTITY, entity);
        // The reply id is left out when it is null or empty, and params and music are left out
        // when they are null, so the receiver sees a missing key rather than an empty value.
        if (!TextUtils.isEmpty(videoId)) {
            intent.putExtra(ARG_DATA_VIDEO_REPLY, videoId);
        }
        if (params != null) {
            intent.putExtra(ARG_DATA_VIDEO_PARAM, params);
        }
        if (music != null) {
            intent.putExtra(ARG_DATA_VIDEO_MUSIC, music);
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity, so callers may pass an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SOURCE, source);
        context.startActivity(intent);
    }

    public static void start(Context context, String data, EMConstant.GroupChatSource source, ChatGroup.GroupInfosBean entity) {
        start(context, data, entity, source, null, null, null);
    }

    public static void start(Context context, String data, EMConstant.GroupChatSource source, String videoId) {
        start(context, data, null, source, videoId, null, null);
    }

    /**
     * Does the same as the overload above, only with videoId and source swapped in the parameter
     * list.
     */
    public static void start(Context context, String data, String videoId, EMConstant.GroupChatSource source) {
        start(context, data, null, source, videoId, null, null);
    }

    public static void start(Context context, String data, EMConstant.GroupChatSource source) {
        start(context, data, null, source, null, null, null);
    }

    public static void start(Context context, String data, ChatGroup.GroupInfosBean entity, EMConstant.GroupChatSource source,
                             HashMap<String,String> params) {
        start(context, data, entity, source, null, params, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group);
        applySwipeBack();
        setStatusBarTransparent(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        chatGroupFragment = new ChatGroupFragment();
        // The whole extras bundle becomes the fragment's arguments. If the activity was started
        // without extras, the fragment gets no arguments at all.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            chatGroupFragment.setArguments(args);
        }
        transaction.replace(R.id.content, chatGroupFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        // The cost is that the transaction may be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    private void applySwipeBack() {
        SwipeBackHelper.c(this);
        // The 30 dp value goes through DensityUtil.dpToPx before it is passed on. All three
        // listener callbacks below are empty, so scrolling, edge touches and scroll-to-close
        // trigger nothing extra here.
        SwipeBackHelper.b(this)
                .a(DensityUtil.dpToPx(this, 30.0F))
                .a(new com.jude.swipbackhelper.d() {
                    @Override
                    public void onScroll(float percentage, int leftOrRight, int percentagePixels) {
                    }

                    @Override
                    public void onEdgeTouch() {
                    }

                    @Override
                    public void onScrollToClose() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including those for REQUEST_CODE_PICK, are handed on to the fragment after the
        // activity's own handling.
        chatGroupFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (chatGroupFragment != null) {
           chatGroupFragment.onBackPressed();
        }
        // super runs after the fragment has been told, whatever the fragment does, so the back
        // press still reaches the activity's default handling.
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (chatGroupFragment != null) {
            // The fragment sees each touch first. If it returns true, the event counts as consumed
            // and the activity's normal dispatch is skipped.
            if (chatGroupFragment.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.d(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.e(this);
    }
}
