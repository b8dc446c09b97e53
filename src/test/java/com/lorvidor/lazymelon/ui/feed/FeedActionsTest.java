package com.lorvidor.lazymelon.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.ui.feed.view.FourFeedRowViewPager;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

/**
 * The feed's buttons on the playing video: like (the heart), "not interested" in the share menu, and
 * the campaign icon of the video's category.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedActionsTest {
    @Rule public BackendRule backend = new BackendRule();

    private StartMain host;

    private VideoFragment playingVideo() throws Exception {
        StartMain.pointAt(backend.server);
        host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        VideoFragment playing = null;
        for (int i = 0; i < 100 && playing == null; i++) {
            host.runUntil("FourFeedActivity", Duration.ofMillis(100));
            playing = find(((FragmentActivity) host.top()).getSupportFragmentManager());
            Thread.sleep(50);
        }
        return playing;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static VideoFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof VideoFragment && ((VideoFragment) f).getVideoState() == com.lorvidor.lazymelon.util.EMConstant.VideoState.Playing) {
                return (VideoFragment) f;
            }
            VideoFragment child = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void likeTurnsTheHeartOnCountsItAndReachesTheServer() throws Exception {
        VideoFragment video = playingVideo();
        TextView count = video.getView().findViewById(R.id.tv_collect_sum);
        assertEquals("10", count.getText().toString());

        ImageView heart = video.getView().findViewById(R.id.video_collect_img);
        heart.performClick();
        awaitLikes(1);
        assertEquals("11", count.getText().toString());
        assertTrue(backend.server.received("api/favorite/toggle/").get(0).contains("\"favorite\":true"));
        // the like animation plays over the heart, ends, and the heart shows liked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(heart.isShown());
        assertEquals(R.drawable.feed_icon_like_red, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // a second tap takes the like back
        heart.performClick();
        awaitLikes(2);
        assertEquals("10", count.getText().toString());
        assertTrue(backend.server.received("api/favorite/toggle/").get(1).contains("\"favorite\":false"));
        assertTrue(heart.isShown());
        assertEquals(R.drawable.feed_icon_like_normal, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /** Signed in, a video liked in the feed comes first on the mine tab's liked list. */
    @Test
    public void aVideoLikedInTheFeedShowsFirstAmongTheLiked() throws Exception {
        StartMain.pointAt(backend.server);
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedIn(backend, "1001");
        VideoFragment video = playingVideo();
        video.getView().findViewById(R.id.video_collect_img).performClick();
        awaitLikes(1);
        long vid = com.google.gson.JsonParser.parseString(backend.server.received("api/favorite/toggle/").get(0))
                .getAsJsonObject().get("vid").getAsLong();
        String desc = null;
        for (com.google.gson.JsonElement v : backend.server.store.get("videos").getAsJsonArray()) {
            desc = v.getAsJsonObject().get("vid").getAsLong() == vid ? v.getAsJsonObject().get("desc").getAsString() : desc;
        }
        FragmentActivity main = (FragmentActivity) host.top();
        main.findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.lorvidor.lazymelon.ui.mine.UserFragment mine =
                (com.lorvidor.lazymelon.ui.mine.UserFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_tab_myself");
        android.support.v7.widget.RecyclerView liked = com.lorvidor.lazymelon.ui.mine.VideoTabTest.likedList(host, mine, 3);
        assertEquals(desc, com.lorvidor.lazymelon.ui.mine.VideoTabTest.likedDesc(liked, 0));
        assertEquals("火锅局", com.lorvidor.lazymelon.ui.mine.VideoTabTest.likedDesc(liked, 1));
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedOut(); // the class's other tests run signed out
    }

    private void awaitLikes(int n) throws Exception {
        for (int i = 0; i < 100 && backend.server.received("api/favorite/toggle/").size() < n; i++) {
            host.runUntil("FourFeedActivity", Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void notInterestedMovesTheFeedToTheNextVideo() throws Exception {
        VideoFragment video = playingVideo();
        int column = FeedPositionTracker.getInstance().getCurrentColumn();

        video.getView().findViewById(R.id.video_share_img).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.share_dislike).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(2));

        assertEquals("操作成功，将减少此类信息推荐", ShadowToast.getTextOfLatestToast());
        assertEquals(column + 1, FeedPositionTracker.getInstance().getCurrentColumn());
    }

    @Test
    public void campaignIconOfTheVideosCategoryOpensItsPageAndClosesForGood() throws Exception {
        playingVideo();
        ActivityFragment icon = find(((FragmentActivity) host.top()).getSupportFragmentManager(), ActivityFragment.class);
        for (int i = 0; i < 100 && !icon.getView().findViewById(R.id.aty_layout).isShown(); i++) {
            host.runUntil("FourFeedActivity", Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(icon.getView().findViewById(R.id.aty_layout).isShown());
        assertTrue(backend.server.received("api/market/get_market_by_category_id/").stream().anyMatch(b -> b.contains("101")));

        icon.getView().findViewById(R.id.aty_layout).performClick();
        host.runUntil("CampaignActivity", Duration.ofSeconds(5));
        assertEquals(backend.server.url() + "h5/market/502.html", host.top().getIntent().getStringExtra("url"));

        // closing it is remembered for this campaign
        icon.getView().findViewById(R.id.aty_close).performClick();
        assertFalse(icon.getView().findViewById(R.id.aty_layout).isShown());
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).getString("activity_id_key502", null));
    }

    @Test
    public void leavingWifiShowsTheTrafficTipOnce() throws Exception {
        playingVideo();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(1));
        assertEquals("当前为非Wi-Fi环境，请注意流量消耗", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(1));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void aTapPausesThePlayingVideoAndAnotherResumesIt() throws Exception {
        VideoFragment video = playingVideo();
        IjkVideoView player = (IjkVideoView) video.getView().findViewById(R.id.video_view);
        View pager = video.getView();
        while (!(pager instanceof FourFeedRowViewPager)) {
            pager = (View) pager.getParent();
        }

        tap(pager);
        assertFalse(player.isPlaying());
        tap(pager);
        assertTrue(player.isPlaying());
    }

    private void tap(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 400, 0));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(1));
    }

    @Test
    public void swipingThroughTheRowPlaysEachOfItsVideosOnce() throws Exception {
        VideoFragment video = playingVideo();
        View pager = video.getView();
        while (!(pager instanceof FourFeedRowViewPager)) {
            pager = (View) pager.getParent();
        }

        for (int swipe = 1; swipe <= 2; swipe++) {
            int views = backend.server.received("api/video/view/").size();
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
            for (int i = 1; i <= 5; i++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 600 - i * 100, 400, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 400, 0));
            for (int i = 0; i < 100 && backend.server.received("api/video/view/").size() == views; i++) {
                host.runUntil("FourFeedActivity", Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals(swipe, FeedPositionTracker.getInstance().getRowPosition(FeedPositionTracker.getInstance().getCurrentColumn()));
        }

        // the row's videos (a quiz card comes after them), each played once: one view report each
        assertEquals("[1001, 1002, 1003]", backend.server.received("api/video/view/").stream()
                .map(body -> body.replaceAll("\\{\"vid\":(\\d+).*", "$1")).collect(Collectors.toList()).toString());
    }
}
