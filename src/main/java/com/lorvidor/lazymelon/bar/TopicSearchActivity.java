/*
 * Shows the hot-topic tab of the bar search screen: a ranked topic list taken from the
 * "topic_list" intent extra, or fetched through BarPresenter.loadFeed when that extra is missing
 * or empty. The loading, list and empty containers are switched with switchState, and a tap on the
 * empty view retries the fetch. Tapping a topic fetches its videos from VideoService and opens the
 * first one in the feed module under /act/main. The from field picks the animations: "home" gives
 * a top-in entry and a top-out exit in finish.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adapter.LoadCallback;
import com.lorvidor.lazymelon.eventbus.FeedItemEvent;
import com.lorvidor.lazymelon.feed.api.VideoService;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.feed.topic.FeedTopic;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/act/topicSearch")
public class TopicSearchActivity extends BaseActivity implements View.OnClickListener ,BarView{

    private RecyclerView recyclerView;

    private LinearLayout listView;

    private LinearLayout emptyView;

    private LinearLayout loadingView;

    private TextView channelTab;

    private TextView hotTopicTab;

    private TextView tipsView;

    private TopicAdapter topicAdapter;

    private TopicAdapterWrapper wrapperAdapter;

    private BarPresenter presenter;

    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A caller passing "home" gets the anim_top_in entry, which is set before super.onCreate.
        from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from) && "home".equals(from)) {
            overridePendingTransition(R.anim.anim_top_in, R.anim.activity_anim_no);
        }
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_bar_topic);

        StatusBarUtils.setDarkStatusBar(getWindow());
        initViews();
        loadTopics();
        setStatusBarTransparent();
    }

    /**
     * The hot-topic tab starts selected, with white bold text and a visible cursor; the channel
     * tab is dimmed and not bold, and its cursor is invisible but still takes space.
     */
    private void initViews() {
        findViewById(R.id.bar_search_iv_close).setOnClickListener(this);
        hotTopicTab = findViewById(R.id.bar_search_top_topic);
        hotTopicTab.setOnClickListener(this);
        hotTopicTab.setTextColor(0xffffffff);
        hotTopicTab.getPaint().setFakeBoldText(true);
        findViewById(R.id.bar_search_tab_cursor_topic).setVisibility(View.VISIBLE);

        channelTab = findViewById(R.id.bar_search_top_channel);
        channelTab.setOnClickListener(this);
        channelTab.setTextColor(0xb2999999);
        channelTab.getPaint().setFakeBoldText(false);
        findViewById(R.id.bar_search_tab_cursor_channel).setVisibility(View.INVISIBLE);

        emptyView = findViewById(R.id.bar_search_topics_empty);
        emptyView.setOnClickListener(this);
        listView = findViewById(R.id.bar_search_topics_list);
        loadingView = findViewById(R.id.bar_search_topics_loading);
        tipsView = (TextView) findViewById(R.id.bar_search_topic_tips);

        recyclerView =  findViewById(R.id.bar_search_topic_recyler_view);
    }

    public void loadTopics() {
        // A new presenter is attached on every call, with this activity as both the view and the
        // context.
        presenter = new BarPresenterImpl();
        presenter.attach(this,this);
        TopicList topicList = getIntent().getParcelableExtra("topic_list");
        // A non-empty list from the intent is shown directly and nothing is fetched; otherwise the
        // loading view stays up until onFeedLoaded.
        if (topicList != null && topicList.getItems() != null && topicList.getItems().size() > 0) {
            showTopics(topicList);
        } else {
            switchState(loadingView, listView, emptyView);
            presenter.loadFeed();
        }
    }

    @Override
    protected boolean useDefaultAnim() {
        return false;
    }

    @Override
    protected void setStatusBarTransparent() {
        // The window resizes for the soft keyboard. On Lollipop and later, content is laid out
        // behind transparent status and navigation bars; KitKat only gets a translucent status
        // bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The first view becomes VISIBLE and the other two GONE, so the hidden ones take no space.
     */
    private void switchState(LinearLayout showView, LinearLayout hide1, LinearLayout hide2) {
        showView.setVisibility(View.VISIBLE);
        hide1.setVisibility(View.GONE);
        hide2.setVisibility(View.GONE);
    }

    @Override
    public void onRelatedBarsLoaded(List<CategoryData> categoryDataList) {
    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean isFollowed) {

    }

    @Override
    public void onFollowUserResult(long categoryId, boolean isFollowed) {

    }

    public void showTopics(TopicList topicList) {
        // A null or empty list shows the empty view, which retries the fetch on tap.
        if (topicList == null || topicList.getItems() == null || topicList.getItems().size() <= 0) {
            switchState(emptyView, listView, loadingView);

            return;
        }
        switchState(listView, emptyView, loadingView);

        String updateTime = topicList.getUpdateTime();
        StringBuilder tips = new StringBuilder();
        // Built from the fixed labels, one space, the fixed date label, two spaces, then
        // updateTime from the list.
        tips.append("热门话题").append(" ").append("更新于今日").append("  ").append(updateTime);
        tipsView.setText(tips.toString());

        // The adapters are rebuilt on each call; row taps go to loadTopicVideos and the wrapper's
        // page requests go to onTopicItemBound.
        topicAdapter = new TopicAdapter(this, (topicId, position) -> loadTopicVideos(topicId, position));
        wrapperAdapter = new TopicAdapterWrapper(topicAdapter, (offset, limit, dataCallback) -> onTopicItemBound(offset, limit, dataCallback));
        recyclerView.setAdapter(wrapperAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        updateTopicList(topicList.getItems());
    }

    private void loadTopicVideos(String topicId, int position) {
        // The click event is logged right after subscribing, without waiting for the fetch. vc is
        // "1" here, where category taps in SearchFragment send "0", and position is one-based, so
        // the first row logs 1.
        ServiceLocator.getService(VideoService.class)
                .fetchFeedVideos(topicId)
                .subscribe(videos -> openVideo(videos), throwable -> showNetworkError(throwable));
        Map<String, Object> featuresTag = new HashMap<>();
        featuresTag.put("vc", "1");
        featuresTag.put("vc_id", topicId);
        featuresTag.put("position", position + 1);
        LogReporter.getInstance().reportEvent("vc_title_clk", "list", featuresTag);
    }

    private void openVideo(VideoData[] videos) throws Exception {
        // Only the first video is opened, and from is set to "home" so finish plays the top-out
        // exit. A null or empty array only shows a toast and the screen stays open.
        if (videos != null && videos.length > 0) {
            Bundle data = new Bundle();
            data.putParcelable("video", videos[0]);
            data.putString("from", "list");
            ARouter.getInstance().build("/act/main").withString("moduleName", "feed").withParcelable("goto", data).navigation();
            from = "home";
            finish();
        } else {
            Toaster.show("该话题吧已下线~");
        }
    }

    private static void showNetworkError(Throwable throwable) throws Exception {
        Toaster.show("网络异常，请稍后重试~");
    }

    public void updateTopicList(List<FeedTopic> topics) {
        // Null or empty input leaves the list untouched.
        if (topics == null || topics.size() <= 0) return;

        recyclerView.setVisibility(View.VISIBLE);

        topicAdapter.setData(topics);
        topicAdapter.notifyDataSetChanged();
        if (wrapperAdapter != null) {
            wrapperAdapter.getLoadMoreListener().onLoadFailure();
        }
        // topics is non-empty here, so the loop always leaves a trailing comma for deleteCharAt to
        // drop: ids "a" and "b" become "a,b," and then "a,b".
        StringBuilder showTopicIds = new StringBuilder();
        for (int i = 0; i < topics.size(); i++){
            showTopicIds.append(topics.get(i).getTopicId() + ",");
        }
        showTopicIds.deleteCharAt(showTopicIds.length()-1);
        Map<String,Object> featuresTag = new HashMap<>();
        featuresTag.put("vc","1");
        featuresTag.put("vc_id",showTopicIds.toString());
        LogReporter.getInstance().reportEvent("vc_title_show","list",featuresTag);
    }

    private static void onTopicItemBound(int offset, int limit, LoadCallback dataCallback) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because from is reset on resume, only finishes that set "home" afterwards (close, back,
        // opening a video) play the top-out exit; the channel-tab finish does not.
        from = "";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bar_search_top_channel) {
            // Switches to the channel search screen at /act/barSearch and closes this one without
            // the top-out exit.
            ARouter.getInstance().build("/act/barSearch").navigation();
            Map<String, Object> featuresTag = new HashMap<>();
            featuresTag.put("style", "channel_tab_click");
            LogReporter.getInstance().reportEvent("list_show", "channel", featuresTag);
            finish();
        } else if (view.getId() == R.id.bar_search_iv_close) {
            Map<String, Object> featuresTag = new HashMap<>();
            featuresTag.put("vc", "1");
            // The duration is in milliseconds since MainApplication.lastTokenTime.
            featuresTag.put("duration", System.currentTimeMillis() - MainApplication.lastTokenTime);
            LogReporter.getInstance().reportEvent("list__close", "", featuresTag);
            from = "home";
            finish();
        } else if (view.getId() == R.id.bar_search_topics_empty) {
            // The retry shows the loading view and fetches again, and the results arrive in
            // onFeedLoaded.
            switchState(loadingView, listView, emptyView);
            presenter.loadFeed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        from = "home";
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The pending transition is overridden right after super.finish, so a "home" exit uses
        // anim_top_out_topic.
        if (!TextUtils.isEmpty(from) && "home".equals(from)) {
            overridePendingTransition(0, R.anim.anim_top_out_topic);
        }
    }

    @Override
    public void onFeedLoaded(TopicList topicList) {
        showTopics(topicList);
        // The event is posted only for a non-empty list, after showTopics has drawn it.
        if (topicList != null && topicList.getItems() != null && topicList.getItems().size() > 0) {
            EventBus.getDefault().post(new FeedItemEvent(topicList));
        }
    }

    @Override
    public void onAllCategoriesLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onCategoryPageLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onNextCategoryPageLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onTopCategoriesLoaded(List<CategoryData> topCategories) {

    }

    @Override
    public void onRecommendedLoaded(List<CategoryData> categories) {

    }
}
