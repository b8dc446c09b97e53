/*
 * Shows a full-screen dialog for choosing a bar for one video. It shows the video's current labels
 * at the top and a paged list of bars below, fetched from the bar list API, with buttons to close,
 * sign in or apply to create a bar. The constructor builds the window and views, wires the
 * listeners and requests page 1. onStart fills the labels and, on the first start only, creates
 * the adapters that later pages feed. Each page goes from requestBars through handleResult into
 * categories and the adapter together. Choosing a bar, applying to create one and the close button
 * each set actionTaken before dismissing, which decides what dismiss logs.
 */
package com.lorvidor.lazymelon.utilView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.BarApplyActivity;
import com.lorvidor.lazymelon.activity.MainFeedActivity;
import com.lorvidor.lazymelon.adapter.BarChooseAdapter;
import com.lorvidor.lazymelon.adapter.DataLoader;
import com.lorvidor.lazymelon.adapter.LoadCallback;
import com.lorvidor.lazymelon.adapter.LoadMoreBarAdapterWrapper;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.libs.util.LabelsView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.bar.BarReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.recycle.BaseOnItemTouch;
import com.lorvidor.lazymelon.recycle.OnItemClickListener;
import com.lorvidor.lazymelon.util.CategoryCache;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.CategoryData;
import com.zalretor.android.lib.core.base.param.DeviceData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class BarChooseDialog extends Dialog {

    private ImageView closeButton;
    private LabelsView labelsView;

    public TextView sureButton;
    public TextView createButton;
    public TextView loginButton;
    public TextView blankTitle;
    public TextView  blankTips;

    private BarChooseAdapter  barAdapter;
    /**
     * Every bar loaded so far, in adapter order; the item click handler reads it by adapter
     * position. It stays null until setupList runs on the first onStart.
     */
    private List<CategoryData> categories;
    /**
     * Holds the page from the latest response; handleResult replaces it each time, and the
     * load-more callback clears it after asking for the next page.
     */
    private List<CategoryData> pageCategories = new ArrayList<>();

    private LoadMoreBarAdapterWrapper loadMoreAdapter;

    private int categoryId;
    private long vid;
    private Pip pip;
    private Context context;
    private RelativeLayout titleLayout;
    private String source = "";

    private VideoData videoData;
    private RecyclerView recyclerView;

    private List<com.lorvidor.lazymelon.param.CategoryData> labelCategories = new ArrayList<>(); //帖子当前打标标签
    /**
     * Set by the create, item and close paths before they dismiss, so dismiss logs every other
     * close as "other". It is cleared each time the dialog is shown.
     */
    private boolean actionTaken = false;

    /**
     * videoData must not be null, because its category id and vid are read at once. Views are
     * looked up right after setContentView, and showLabel at the end sends the page-1 request
     * before onStart has built the list.
     */
    public BarChooseDialog(@NonNull Context context, List<com.lorvidor.lazymelon.param.CategoryData> labelCategories,
                           VideoData videoData, String source, int titleLayoutTopMargin,
                           MainFeedActivity.ValueCallback2 selectItemListener) {
        super(context,R.style.bar_dialog);
        this.context = context;
        this.source = source;
        this.videoData = videoData;
        this.categoryId = videoData.getCategoryId();
        this.vid = videoData.getVid();
        this.labelCategories = labelCategories;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // From API 21 the content is laid out behind a transparent status bar; older versions use
        // the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.dialog_bar_choose);
        closeButton = (ImageView) findViewById(R.id.iv_choose_bar_img_close);
        labelsView = (LabelsView) findViewById(R.id.labels_view_choosed);
        sureButton = (TextView) findViewById(R.id.horde_num_picker_sure);
        createButton = (TextView) findViewById(R.id.bar_choose_tv_apply_create);

        createButton.setText("我要\n建吧");
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = UserInfoManager.getUserId(context);
                // The application page address is filled with the user id, or an empty string when
                // getUserId returns null, plus the user's real-name and create-permission flags.
                String url = String.format("https://h5.app.example/selfbuild/?uid=%s&is_real_name=%d&is_can_real_name=%b&is_can_create_category=%b&brand=v82",
                        uid != null ? uid : "",
                        UserInfoManager.getIsRealName(BarChooseDialog.this.context),
                        UserInfoManager.isCanRealName(BarChooseDialog.this.context),
                        UserInfoManager.isCanCreateCategory(BarChooseDialog.this.context));
                BarApplyActivity.start(url, EMConstant.LoginPageSource.bar_apply);
                // Set before dismiss so this path logs only bar_create_application and not an
                // "other" close.
                actionTaken = true;
                LogReporter.getInstance().reportEvent(context, "bar_create_application", "");
                BarChooseDialog.this.dismiss();
            }
        });
        this.setCanceledOnTouchOutside(true);

        blankTitle = (TextView) findViewById(R.id.tv_my_focus_bar_is_blank);
        loginButton = (TextView) findViewById(R.id.tv_bar_choose_login);
        // The login button and the close icon are both driven by touchListener rather than click
        // listeners.
        loginButton.setOnTouchListener(touchListener);
        blankTips = (TextView) findViewById(R.id.tv_my_focus_bar_is_blank_tips);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_choose_bar_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // The caller's titleLayoutTopMargin replaces the title bar's top margin from the layout.
        params.topMargin = titleLayoutTopMargin;
        titleLayout.setLayoutParams(params);

        closeButton.setOnTouchListener(touchListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv_bar_recyclerView);
        pip = MainApplication.getInstance().getPip();

        recyclerView.addOnItemTouchListener(new BaseOnItemTouch(recyclerView, new OnItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder) {
                int position = recyclerView.getChildAdapterPosition(holder.itemView);
                // Any position past the loaded bars, and RecyclerView.NO_POSITION (-1), is
                // ignored, so the lookup below stays in range.
                if (position >= categories.size() || position < 0) {
                    return;
                }
                CategoryData category = categories.get(position);
                // The cached follower count is updated from the chosen bar before that bar's feed
                // opens.
                CategoryCache.getInstance().updateFollower(category.getCategoryId(), category.getFollower());
                Intent intent = new Intent(BarChooseDialog.this.context, MainFeedActivity.class);
                intent.putExtra("from", "category");
                intent.putExtra("category_id", category.getCategoryId());
                BarChooseDialog.this.context.startActivity(intent);
                // The log pairs the video's own category with the chosen one, under category_id
                // and category_id_to.
                Map<String, Object> logs = new HashMap<>();
                logs.put("vid", videoData.getVid());
                logs.put("category_id", videoData.getCategoryId());
                logs.put("category_id_to", category.getCategoryId());
                logs.put("extra", videoData.getExtra());
                LogReporter.getInstance().reportEvent(BarChooseDialog.this.context, "bar_select", "list", logs);
                actionTaken = true;
                BarChooseDialog.this.dismiss();
            }
        }));
        showLabel(source, selectItemListener);

    }

    /**
     * Returns true for every event, so these views get no click callbacks and all handling happens
     * here. ACTION_DOWN only gives the login button its pressed background. On ACTION_UP the close
     * icon logs a "button" close, marks actionTaken and dismisses. On ACTION_UP the login button
     * restores its background and dismisses without marking actionTaken.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()){
                        case R.id.tv_bar_choose_login:
                            loginButton.setBackgroundResource(R.drawable.login_in_system_down_style);
                            break;
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        switch (v.getId()){
                            case R.id.iv_choose_bar_img_close:
                                LogReporter.getInstance().reportEvent(context, "bar_select_close", "button");
                                actionTaken = true;
                                BarChooseDialog.this.dismiss();
                                break;
                            case R.id.tv_bar_choose_login:
                                loginButton.setBackgroundResource(R.drawable.bg_audio_main);
                                BarChooseDialog.this.dismiss();
                                break;
                        }
                        break;
                    default:break;
            }

            return true;
        }
    };

    /**
     * A null context counts as not alive. An Activity counts as alive until it is finishing, and
     * any other context is treated as alive.
     */
    private boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }

    @Override
    public void show() {
        // Nothing is shown for a finishing Activity; otherwise actionTaken is reset, so each
        // showing logs its own close reason.
        if (!isContextAlive()) {
            return;
        }
        actionTaken = false;
        super.show();
    }

    @Override
    public void dismiss() {
        // For a finishing Activity, the "other" log is skipped but the window is still dismissed.
        if (!isContextAlive()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Exceptions from logging or from the window dismissal are printed and swallowed, so
        // dismiss does not throw to its caller.
        try {
            if (!actionTaken) {
                LogReporter.getInstance().reportEvent(context, "bar_select_close", "other");
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Runs on every start. Labels are refreshed; the categories list and adapters are built on
        // the first start and kept afterwards.
        updateVisibility();
        if (loadMoreAdapter == null) {
            setupList();
        }
    }

    /**
     * Creates categories, the bar adapter and the load-more wrapper, then attaches them with a
     * vertical layout. onStart calls it only while loadMoreAdapter is still null.
     */
    private void setupList() {
        barAdapter = new BarChooseAdapter(context, source);
        categories = new ArrayList<>();
        loadMoreAdapter = new LoadMoreBarAdapterWrapper(barAdapter, new DataLoader() {
            @Override
            public void load(int pageIndex, int pageSize, LoadCallback callBack) {
                // Load requests from the wrapper are ignored until at least one page is in
                // categories. The request is for pageIndex + 1, so a pageIndex of 1 fetches page
                // 2.
                if (categories.size() > 0) {
                    loadPage(pageIndex + 1);
                    pageCategories.clear();
                }
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Builds a bar list request for the given page with the device udid and passes it to
     * requestBars.
     */
    private void loadPage(int page) {
        BarReq req = new BarReq(DeviceData.getInstance(context).getUdid(), page, 10, 0);
        requestBars(req);
    }

    private void requestBars(BarReq req) {
        // The request is sent as a JSON string body and the response is parsed as a CategoryData
        // array. pip.enqueue runs the call and hands the outcome to onReturn or onError.
        String body = new Gson().toJson(req);
        Call<BaseRsp> call = pip.getApi().getBarList(body);
        RspCall rspCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object result) {
                handleResult((RealRsp<CategoryData[]>) result);
            }

            @Override
            public void onError(Throwable t) {
                // A failure only ends the current load-more state; no bars are added.
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.getLoadMoreView().loadMoreComplete();
                }
            }

            public void handleResult(RealRsp<CategoryData[]> rsp) {
                // A response with null data changes nothing, not even the load-more state.
                if (rsp.data != null) {
                    CategoryData[] data = rsp.data;

                    pageCategories = new ArrayList<>(Arrays.asList(data));
                    // Bars are added only once setupList has created categories, and they go into
                    // categories and the adapter together, so adapter positions keep matching
                    // categories indexes.
                    if (pageCategories.size() > 0 && categories != null) {
                        categories.addAll(pageCategories);
                        barAdapter.addData(pageCategories);
                        barAdapter.notifyDataSetChanged();
                    }

                    if (loadMoreAdapter != null) {
                        // An empty page marks the end of the list; a non-empty page leaves further
                        // loading open.
                        if (data.length == 0) {
                            loadMoreAdapter.getLoadMoreView().loadMoreEnd();
                        } else {
                            loadMoreAdapter.getLoadMoreView().loadMoreComplete();
                        }
                    }
                }

            }
        };
        pip.enqueue(call, rspCall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives the labels view the select listener and its current text, then requests page 1 of the
     * bar list.
     */
    public void showLabel(String category, MainFeedActivity.ValueCallback2 selectItemListener) {
        labelsView.setItemSelectListener(selectItemListener);
        labelsView.setCurrentText(category);
        loadPage(1);
    }

    /**
     * When the video has labels, they are shown by category name and the blank title and tips are
     * hidden. With no labels, the blank title and tips show instead. The login button is hidden in
     * both cases.
     */
    private void updateVisibility() {

        if (labelCategories != null && labelCategories.size() > 0) {

            labelsView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            blankTips.setVisibility(View.GONE);
            blankTitle.setVisibility(View.GONE);
            labelsView.setLabels(labelCategories, new LabelsView.LabelTextProvider<com.lorvidor.lazymelon.param.CategoryData>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, com.lorvidor.lazymelon.param.CategoryData data) {
                    return data.getCategory();
                }
            });

        } else {

            loginButton.setVisibility(View.GONE);
            blankTips.setVisibility(View.VISIBLE);
            labelsView.setVisibility(View.GONE);
            blankTitle.setVisibility(View.VISIBLE);

        }

    }


}
