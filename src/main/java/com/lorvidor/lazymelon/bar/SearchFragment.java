/*
 * Hosts a bar search screen inside either BarSearchActivity or BarSearchShowActivity and talks to
 * a BarPresenter through the BarView callbacks. onCreateView builds the presenter, wires the
 * hot-label capsules, the keyword box and its buttons, then calls resetSearchInput. A search
 * starts from the keyboard's search key or the search button, passes through doSearch to
 * presenter.search, and its results come back in onRelatedBarsLoaded, which either opens
 * BarSearchShowActivity or hands the list to it before hiding the fragment via goBack. The
 * keyWords field is shared by doSearch, setKeyWords, the result handler and the focus listener.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.libs.util.CapsulesView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the BarView callbacks implemented here, only onTopCategoriesLoaded and onRelatedBarsLoaded do
 * any work; the rest are empty.
 */
public class SearchFragment extends Fragment implements BarView{
    private ImageView backButton;
    protected View rootView;
    private EditText keywordsEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private CapsulesView labelsView;
   
    /**
     * Created and attached only in onCreateView, so anything that touches it, such as
     * resetSearchInput, needs the view to have been created first.
     */
    private BarPresenter presenter;
    protected InputMethodManager inputMethodManager;
    /**
     * Holds the last searched or externally supplied keyword; it becomes the "key_words" extra
     * when results open BarSearchShowActivity, and it refills the empty box when focus returns
     * inside that activity.
     */
    private String keyWords;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_plugin_bar_search,container,false);
        presenter = new BarPresenterImpl();
        presenter.attach(this,getActivity());
        labelsView = (CapsulesView) rootView.findViewById(R.id.labels_view_hots_search_bars);
        // Only category and group taps act; the follow and author callbacks are left empty.
        labelsView.setItemSelectListener(new BarSearchAdapter.OnSearchActionListener() {
            @Override
            public void onCategoryClick(int id, int position) {
                // One tap sends two events: the first carries the zero-based position, the second
                // position+1, so a tap on the first label reports 0 and then 1.
                Map<String,Object> featuresTag = new HashMap<>();
                featuresTag.put("category_id",id);
                featuresTag.put("position",position);
                LogReporter.getInstance().reportEvent(MainApplication.getInstance(),"bar_barpage_clk","hotsearch_bar",featuresTag);
                Bundle data = new Bundle();
                data.putString("from", "category");
                data.putInt("category_id", id);

                Map<String,Object> barFrom = new HashMap<>();
                barFrom.put("vc","0");
                barFrom.put("vc_id",id);
                barFrom.put("position",position+1);
                LogReporter.getInstance().reportEvent("vc_title_clk","list",barFrom);
                ARouter.getInstance().build("/act/main").withString("moduleName", "feed").withParcelable("goto", data).navigation();
            }

            @Override
            public void onGroupClick(String groupId, int position) {
                ChatGroupActivity.start(getActivity(),groupId, EMConstant.GroupChatSource.bar_search);
            }

            @Override
            public void onFollowClick(int categoryId, boolean followed, int position, CategoryData data) {

            }

            @Override
            public void onAuthorClick(long id, int position) {

            }

            @Override
            public void onAuthorFollowClick(long authorId, boolean follow) {

            }
        });
        searchButton = (TextView)rootView.findViewById(R.id.bar_search_tv_do);
        searchButton.setOnClickListener(clickListener);
        clearButton = (ImageView)rootView.findViewById(R.id.bar_search_delete_words);
        clearButton.setOnClickListener(clickListener);
        keywordsEdit = (EditText)rootView.findViewById(R.id.bar_search_et_key_words);
        CommonHelper.setSearchHint(keywordsEdit);
        keywordsEdit.setOnFocusChangeListener(focusChangeListener);
        keywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed, and returning false lets the EditText
                // handle other actions as usual. A rapid repeat still returns true, so the action
                // is swallowed without searching twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (CommonHelper.isRapidClick()) {
                        return true;
                    }
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        keywordsEdit.addTextChangedListener(textWatcher);
        backButton = (ImageView)rootView.findViewById(R.id.bar_search_iv_search_back);
        backButton.setOnClickListener(clickListener);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //设置空白处点击时光标失去
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Making the root focusable and requesting focus pulls focus off the keyword box,
                // which also fires focusChangeListener with hasFocus false; returning true
                // consumes the touch.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                CommonHelper.getInstance().hideSoftKeyboard(keywordsEdit, getString(R.string.bar_search_hint_title), inputMethodManager);
                return true;
            }
        });
        // Runs last because it needs keywordsEdit, inputMethodManager and presenter to be set
        // already.
        resetSearchInput();
        return rootView;
    }
    public void resetSearchInput(){
        // The box is cleared only when the host is BarSearchActivity, so inside
        // BarSearchShowActivity the previous text stays; the keyboard is shown and categories are
        // requested for either host.
        if ((getActivity() != null) && (getActivity() instanceof BarSearchActivity) && (keywordsEdit != null)) {
            keywordsEdit.setText("");
        }
        CommonHelper.getInstance().showSoftKeyboard(keywordsEdit, inputMethodManager);
        presenter.loadRecommendCategories();
    }
    public void setKeyWords(String word){
        this.keyWords = word;
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown whenever there is at least one character and hidden once
            // the box is empty; the text colour is reapplied on every change that leaves text.
            if(keywordsEdit.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                keywordsEdit.setTextColor(Color.parseColor("#333333"));
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The shared debounce runs first, so a quick second tap on any of the three buttons is
            // dropped.
            if (CommonHelper.isRapidClick()) {
                return;
            }
            if (view.getId() ==R.id.bar_search_iv_search_back){
                goBack();
            }
            else if (view.getId() == R.id.bar_search_delete_words){
                keywordsEdit.setText("");
            }
            else if (view.getId() == R.id.bar_search_tv_do){
                doSearch();
            }
        }
    };

    @Override
    public void onTopCategoriesLoaded(List<CategoryData> topCategories) {
        // Presenter results can arrive after the host is gone or finishing, and in that case
        // nothing is drawn.
        if ((getActivity() == null) || ( getActivity().isFinishing())){
            return;
        }
        // A null or empty list leaves whatever labels were shown before; each label's text comes
        // from getCategory.
        if(topCategories != null && topCategories.size() > 0 ){
            labelsView.setLabels(topCategories, new CapsulesView.LabelConverter<CategoryData>() {
                @Override
                public CharSequence getLabelText(TextView label, int index, CategoryData data) {
                    return data.getCategory();
                }
            });
        }
    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean followed) {

    }

    @Override
    public void onFollowUserResult(long userId, boolean followed) {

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
    public void onFeedLoaded(TopicList topicList) {

    }

    @Override
    public void onRelatedBarsLoaded(List<CategoryData> categoryDataList) {
        // With BarSearchActivity as host, results open BarSearchShowActivity with the keyword and
        // the list (cast to Serializable), and the fragment is hidden 700 ms later so the switch
        // can finish. With BarSearchShowActivity as host, the list is handed over in place and the
        // fragment hides at once. Any other host ignores the results.
        if ((getActivity() != null) && (getActivity() instanceof BarSearchActivity)) {
            Intent intent = new Intent(getActivity(), BarSearchShowActivity.class);
            intent.putExtra("key_words", this.keyWords);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clist", (Serializable) categoryDataList);
            intent.putExtras(bundle);
            this.startActivity(intent);
            //跳转到下一页面后稍作延迟再返回，以便过渡
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            }, 700);
        }else if((getActivity() != null) && (getActivity() instanceof BarSearchShowActivity)){
            ((BarSearchShowActivity)getActivity()).setCategories(categoryDataList);
            goBack();
        }
    }
    @Override
    public void onRecommendedLoaded(List<CategoryData> categoryDataList) {

    }

    /**
     * Each host hides the fragment itself; with any other host, or none, nothing happens.
     */
    public void goBack() {
        if (getActivity() instanceof BarSearchActivity) {
            ((BarSearchActivity)getActivity()).hideSearchFragment();
        } else if (getActivity() instanceof BarSearchShowActivity) {
            ((BarSearchShowActivity)getActivity()).hideSearchFragment();
        }
    }

    private  void doSearch(){
        // The stored keyword is overwritten before the empty check, so even an empty attempt
        // replaces keyWords.
        keyWords = keywordsEdit.getText().toString();
        // Empty input only shows a toast: no search and no results event are sent, although the
        // click event below is still reported for every attempt.
        if (TextUtils.isEmpty(keyWords)) {
            Toaster.show(MainApplication.getInstance(), "请输入搜索关键词");
        } else {
            presenter.search(keyWords);
            //如果是在下一级页面搜索
            if((getActivity() != null) && (getActivity() instanceof BarSearchShowActivity)){
                ((BarSearchShowActivity)getActivity()).setKeyWords(keyWords);
            }
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("keywords",keyWords);
            LogReporter.getInstance().reportEvent(MainApplication.getInstance(),"bar_search_results ","",map);
        }
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(),"bar_search","icon_clk");
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                CommonHelper.getInstance().hideSoftKeyboard(keywordsEdit, getString(R.string.bar_search_hint_title), inputMethodManager);
            } else if (!((getActivity() == null) || !(getActivity() instanceof BarSearchShowActivity) || keywordsEdit == null || !TextUtils.isEmpty(keywordsEdit.getText()))) {
                keywordsEdit.setText(keyWords);
                if (!TextUtils.isEmpty(keyWords) && keywordsEdit != null) {
                    keywordsEdit.setSelection(keyWords.length());
                }
            }
        }
    };
}
