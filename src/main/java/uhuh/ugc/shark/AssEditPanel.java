/*
 * Keeps each subtitle item of the editor in step across three views: an AssItemLayout drawn in
 * assLayout, a colored bar in the selection container, and a two-thumb MultiSlider that holds the
 * item's start and end as percents of the video. One AssItemHolder per item groups these views in
 * itemMap, and selection, visibility and removal all walk that map. Slider percents become strip
 * pixels through the editor's frame width and milliseconds through the video duration, so moving a
 * thumb scrolls the strip and seeks the video. A bottom edit bar with one EditText edits one
 * item's text at a time, tracked by a tag and a per-item text watcher. bindEditor must run before
 * any other method, since it fills every view field.
 */
package uhuh.ugc.shark;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import uhuh.android.lib.touch.listener.AdjustTouchListener;
import uhuh.android.lib.touch.listener.MoveTouchListener;
import uhuh.ugc.shark.view.AssItemLayout;
import uhuh.ugc.shark.view.AssLayout;
import uhuh.ugc.shark.view.MultiSlider;

public class AssEditPanel {

    private Context context;

    //字幕布局
    private AssLayout assLayout;

    //滑动Slider图层
    private RelativeLayout sliderContainer;

    //缩略图布局
    private LinearLayout assRowLayout;

    //字发编辑布局
    private RelativeLayout itemContainer;

    //底部字幕编辑控件
    private RelativeLayout editPanel;

    //键盘管理器
    protected InputMethodManager inputMethodManager;

    // 文字编辑
    private EditText editText;
    private TextView sureButton;

    /**
     * Source of every view, controller and helper used here; it stays null until bindEditor runs.
     */
    private EditSession editor;

    /**
     * One holder per item, keyed by the hash code string of the item's bar view rather than its
     * layout, so lookups by layout or by edit-bar tag have to scan the values.
     */
    private HashMap<String, AssItemHolder> itemMap = new HashMap<>();

    public AssEditPanel(Context context) {
        this.context = context;
    }

    public void bindEditor(EditSession editor) {
        this.editor = editor;
        initViews(editor);
    }

    private void initViews(EditSession editor) {
        assLayout = editor.getAssLayout();
        assRowLayout = editor.getFrameContainer();
        itemContainer = editor.getSelectContainer();
        sliderContainer = editor.getSliderContainer();
        editPanel = editor.getBottomAssContainer();
        // The edit field and the confirm button are looked up inside the bottom panel, so that
        // panel must contain both ids.
        editText = (EditText) editPanel.findViewById(R.id.ugc_fin_bottom_edit_ass_et);
        sureButton = (TextView) editPanel.findViewById(R.id.ugc_fin_bottom_edit_ass_sure_btn);
        inputMethodManager = editor.getInputMethodManager();
        assLayout.setEditor(editor);
    }

    /**
     * 调整键盘顶上
     */
    public void adjustTopMargin(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int[] fptionViewLocation = new int[2];
        assLayout.getLocationOnScreen(fptionViewLocation);

        // When assLayout starts higher on screen than the given view, its top margin becomes the
        // gap between them; view top 300 and assLayout top 120 give a margin of 180. Otherwise the
        // margin is left as it is.
        if(fptionViewLocation[1] < location[1]) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) assLayout.getLayoutParams();
            layoutParams.topMargin = location[1] - fptionViewLocation[1];
        }
    }

    public void setSureButtonActive(boolean isActive) {
        sureButton.setBackgroundResource(isActive ? R.drawable.ugc_ass_button_active_bg : R.drawable.ugc_ass_button_bg);
    }

    public void onAssClick(View v) {
        // The clicked texture id picks the item type: ids 0 to 2 are ignored, ids 3 to 10 map to
        // the matching type, and any other id gives type 0.
        int type = 0;
        switch (v.getId()) {
            //0， 1， 2 不响应点击
            case R.id.ugc_edit_controll_texture_0:
            case R.id.ugc_edit_controll_texture_1:
            case R.id.ugc_edit_controll_texture_2:
                return;
            case R.id.ugc_edit_controll_texture_3:
                type = 3;
                break;
            case R.id.ugc_edit_controll_texture_4:
                type = 4;
                break;
            case R.id.ugc_edit_controll_texture_5:
                type = 5;
                break;
            case R.id.ugc_edit_controll_texture_6:
                type = 6;
                break;
            case R.id.ugc_edit_controll_texture_7:
                type = 7;
                break;
            case R.id.ugc_edit_controll_texture_8:
                type = 8;
                break;
            case R.id.ugc_edit_controll_texture_9:
                type = 9;
                break;
            case R.id.ugc_edit_controll_texture_10:
                type = 10;
                break;
            default:
                type = 0;
                break;
        }
        //点击资源时，停止视频以及音频播放
        editor.getVideoController().pause();
        // If an item is already active, the click only changes that item's type and no new item is
        // created.
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            if (holder.layout.isActive()) {
                holder.layout.setType(type);
                return;
            }
        }
        // Creating the layout also puts its holder into itemMap, which the view and slider lookups
        // below depend on, so this call has to come first.
        final AssItemLayout itemLayout = createItemLayout(type);
        addItemToPanel(itemLayout);

        final View itemView = getItemView(itemLayout);
        addItemView(itemView);

        final MultiSlider slider = getItemSlider(itemLayout);
        addSliderToContainer(slider);

        // The slider range must be set before sizeTrack, which reads the thumb values to size the
        // bar.
        setupSlider(itemView, slider);
        sizeTrack(itemView, slider);

        // Tapping the bar puts the item back into slider mode, seeks to its start thumb, hides the
        // other sliders and selects this item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);
                onSliderChanged(slider, slider.getThumb(0));
                resetOtherSliders(slider);
                updateItemSelection(itemLayout, false);
                editor.getVideoController().pause(); // pause on edit
            }
        });
        // The new item becomes the only active one, and itemMap cannot be empty at this point, so
        // the sure state is switched on.
        updateItemSelection(itemLayout, false);
        resetOtherSliders(slider);
        editor.setSureActive(!(itemMap.isEmpty()));
    }

    public void activateItem(AssItemLayout item) {
        final MultiSlider slider = getItemSlider(item);
        final View itemView = getItemView(item);
        // Puts this item into slider mode, seeks to its start thumb and makes it the only selected
        // item.
        slider.setVisibility(View.VISIBLE);
        itemView.setVisibility(View.GONE);
        onSliderChanged(slider, slider.getThumb(0));
        resetOtherSliders(slider);
        updateItemSelection(item, false);
        // The parity of immType decides whether the edit bar opens, and only while the bar is
        // hidden: an odd value opens it, and the value is incremented either way. Starting from 1,
        // the first call opens the bar and stores 2, the next call with the bar hidden opens
        // nothing and stores 3. While the bar is visible immType does not change.
        int imm = item.getImmType();
        if (editPanel.getVisibility() != View.VISIBLE) {
            if (imm % 2 != 0) {
                showEditBar(item);
            }
            imm++;
            item.setImmType(imm);
        }
    }

    /**
     * 选中字发素材，取消其它选中
     *
     * @param itemLayout
     * @param createImm
     */
    public void updateItemSelection(AssItemLayout itemLayout, boolean createImm) {
        // With createImm true every item is deactivated; otherwise only itemLayout is activated
        // and all the others are deactivated, so passing null with false also clears the whole
        // selection.
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            if (createImm) {
                holder.layout.deactivate();
            } else {
                if (holder.layout != itemLayout) {
                    holder.layout.deactivate();
                } else {
                    holder.layout.activate();
                }
            }
        }
    }

    private void resetOtherSliders(MultiSlider slider) {
        // Every item except the one that owns slider goes back to bar mode, with its slider hidden
        // and its bar shown.
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            if (holder.slider != slider) {
                holder.slider.setVisibility(View.GONE);
                holder.view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据滑块区间设置字幕条的位置和宽度
     *
     * @param itemView
     * @param slider
     */
    private void sizeTrack(View itemView, MultiSlider slider) {
        // The bar spans the pixel positions of the two thumbs and takes the thumbnail row's
        // height; with a frame width of 540 and thumbs at 10 and 30, left is 54, right is 162 and
        // width is 108.
        View targetView = assRowLayout;
        int left = thumbToPx(slider, slider.getThumb(0));
        int right = thumbToPx(slider, slider.getThumb(1));
        int width = right - left;
        RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(width, targetView.getHeight());
        sliderParams.leftMargin = left;
        //配置一个item的layout
        itemView.setLayoutParams(sliderParams);
    }

    public AssItemLayout createItemLayout(int type) {
        // The view id is derived from the type alone, so items of the same type get the same id.
        AssItemLayout itemLayout = new AssItemLayout(context, type);
        itemLayout.setId(getTypeViewId(type));
        // set layout params
        RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
        if (itemParams == null) {
            itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayout.setLayoutParams(itemParams);
        }

        // set positioning
        itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        View itemView = new View(context);
        itemView.setBackgroundColor(context.getResources().getColor(R.color.v8_style_color_99));

        itemLayout.setStatus(1);
        // The bar view, which supplies the map key, and the slider are both created here, so the
        // holder is complete before any lookup runs.
        String key = itemView.hashCode() + "";
        MultiSlider slider = new MultiSlider(context);
        AssItemHolder holder = new AssItemHolder(itemView, itemLayout, slider);

        itemMap.put(key, holder);

        // body and adjuster touch handling
        itemLayout.setOnTouchListener(new MoveTouchListener(assLayout));
        View.OnTouchListener adjustListener = new AdjustTouchListener(itemLayout);
        itemLayout.getAdjust().setOnTouchListener(adjustListener);

        return itemLayout;
    }

    private int getMinInterval() {
        // Gives the percent of the video that one second covers, with duration in milliseconds as
        // percentToMs treats it; a 20000 ms video gives round(0.05 * 100) = 5.
        return Math.round((1000f / editor.getVideoController().getDuration()) * 100);
    }

    private void computeDefaultRange(int[] range) {
        // A new item starts at the strip's current scroll position, converted to a percent, and
        // lasts the minimum interval; a scroll of 108 px on a 540 px frame width gives 20, so the
        // range is 20 to 25 for a 20000 ms video.
        int position = editor.getFrameSliderHelper().getScrollX();

        int minimumInterval = getMinInterval();

        range[0] = pxToPercent(position);
        range[1] = range[0] + minimumInterval;
    }

    public void removeItem(AssItemLayout item) {
        // The holder is found by layout identity, and its bar and slider leave their containers
        // before its map entry is dropped.
        assLayout.removeItem(item);
        String key = "";
        for (String assKey : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(assKey);
            if (holder.layout == item) {
                itemContainer.removeView(holder.view);
                sliderContainer.removeView(holder.slider);
                key = assKey;
                break;
            }
        }
        itemMap.remove(key);
        // Removing an item always closes the edit bar, and the sure state follows whether any
        // items remain.
        hideEditBar();
        editor.setSureActive(!itemMap.isEmpty());
    }


    private void setupSlider(final View itemView, final MultiSlider slider) {
        if (slider == null) return;

        editor.initLeftRightMargin(slider);

        // The minimum gap between thumbs is one second of video, and the slider is as wide as the
        // frame width, so its percents map onto strip pixels.
        slider.setMinInerval(getMinInterval());
        slider.getLayoutParams().width = editor.getFrameIndex();
        slider.setPadding(0, 0, slider.getPaddingRight(), 0);

        // determine position for item
        int[] range = new int[2];

        computeDefaultRange(range);
        initSlider(slider, range[0], range[1]);

        slider.setOnTrackingChangeListener(new MultiSlider.OnTrackingChangeListener() {

            @Override
            public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.SliderThumb thumb, int progress) {
                // Only the end of a drag is handled: the bar is resized and the video seeks to the
                // thumb that was released.
                sizeTrack(itemView, multiSlider);
                onSliderChanged(multiSlider, thumb);
            }

            @Override
            public void onStartTrackingTouch(MultiSlider multiSlider,
                          MultiSlider.SliderThumb thumb, int progress) {
            }
        });
    }

    public void updateVisibleItems(float x) {
        // x is scaled by the frame width to get a pixel position, and each item is shown only
        // while that position lies inside its slider bounds.
        float currentPosition = x * editor.getFrameIndex();
        float[] sliderBound = new float[2];
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            computeSliderBounds(holder.slider, sliderBound);
            // Bounds are rounded and padded by 2 px on each side; with frame width 540 and thumbs
            // at 10 and 30 an item shows from 52 to 164 px, so x = 0.05, which gives 27 px, hides
            // it.
            if (currentPosition < (Math.round(sliderBound[0]))
                    || currentPosition > Math.round(sliderBound[1])) {
                holder.layout.setVisibility(View.GONE);
            } else {
                holder.layout.setVisibility(View.VISIBLE);
                holder.layout.bringToFront();
                // A visible item whose slider is hidden is not being edited, so it is deactivated.
                if (holder.slider.getVisibility() != View.VISIBLE) {
                    holder.layout.deactivate();
                }
            }
        }
    }

    public HashMap<String, AssItemHolder> getItemMap() {
        // Returns the field itself, so callers see the panel's live items and any change they make
        // to the map.
        return itemMap;
    }

    private void computeSliderBounds(MultiSlider slider, float[] bound) {
        // Thumb values are percents; they become pixels through the frame width and are then
        // widened by 2 px on each side.
        float start = slider.getThumb(0).getValue() / 100f;
        float end = slider.getThumb(1).getValue() / 100f;
        float startPx = start * editor.getFrameIndex();
        float endPx = end * editor.getFrameIndex();
        bound[0] = startPx - 2;
        bound[1] = endPx + 2;
    }


    private void onSliderChanged(MultiSlider slider, MultiSlider.SliderThumb t) {
        // Scrolls the strip to the thumb's pixel, seeks the video to the thumb's time and
        // refreshes the frame, so all three stay in step with one thumb.
        editor.getFrameSliderHelper().scrollTo(thumbToPx(slider, t));
        editor.getVideoController().seek(percentToMs(t.getValue()));
        editor.getVideoController().refresh();
    }

    /**
     * Convert percent to ms
     *
     * @param percent
     * @return
     */
    private int percentToMs(int percent) {
        // 25 percent of a 20000 ms video gives 5000 ms.
        return Math.round(percent / 100f
                * editor.getVideoController().getDuration());
    }

    private int thumbToPx(MultiSlider slider, MultiSlider.SliderThumb t) {
        int width = editor.getFrameIndex();
        // A value of 10 with a frame width of 540 gives round(54.0) = 54.
        return Math.round((t.getValue() / 100f) * width);
    }

    private void initSlider(MultiSlider slider, int start, int end) {
        // No track is drawn, so only the two thumb icons are visible.
        slider.setTrackDrawable(null);

        slider.getThumb(1).setMin(0);
        slider.getThumb(0).setMin(0);

        // Both thumbs may go down to 0; start is raised to at least 0 and end is capped at 100
        // before the values are applied.
        if (start < 0) {
            start = 0;
        }
        if (end > 100) {
            end = 100;
        }

        slider.getThumb(0).setDrawable(context.getResources().getDrawable(R.drawable.ugc_fin_widget_icon_sustain_left));
        slider.getThumb(1).setDrawable(context.getResources().getDrawable(R.drawable.ugc_fin_widget_icon_sustain_right));
        if (start >= 0) {
            slider.setValue(0, start, false);
        }
        if (end <= 100) {
            slider.setValue(1, end, false);
        }
    }


    //pixel length to percent
    //number between 0 to 100
    private int pxToPercent(int length) {
        // The cast truncates the result: 100 px on a 540 px frame width gives 18.51, returned as
        // 18.
        return ((int) (((float) length / (float) (editor.getFrameIndex())) * 100));
    }

    private View getItemView(AssItemLayout itemLayout) {
        // Scans by layout identity and returns null when the layout has no holder, a case that the
        // add methods guard against.
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            if (holder.layout == itemLayout)
                return holder.view;
        }
        return null;
    }

    private MultiSlider getItemSlider(AssItemLayout itemLayout) {
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            if (holder.layout == itemLayout)
                return holder.slider;
        }
        return null;
    }

    private void addSliderToContainer(MultiSlider slider) {
        if (slider == null) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider
                .getLayoutParams();

        // A slider without its own layout params fills the container.
        if (params == null)
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

        sliderContainer.addView(slider, params);
    }


    private void addItemView(View itemView) {
        if (itemView == null) return;

        itemContainer.addView(itemView);
        // The bar starts hidden and appears only when resetOtherSliders or hideAllSliders puts its
        // slider away.
        itemView.setVisibility(View.GONE);
    }

    private void addItemToPanel(AssItemLayout itemLayout) {
        // Adding an item to the panel also opens the edit bar for it.
        assLayout.addView(itemLayout);
        showEditBar(itemLayout);
    }

    public void hideAllSliders() {
        // Puts every item into bar mode.
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            holder.slider.setVisibility(View.GONE);
            holder.view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 确认按钮点击
     * @param view
     */
    public void onEditTextClick(View view) {
        // The tag holds the edited layout's hash code string; if that still matches an item, the
        // typed text is written to it before the bar closes.
        String key = (String) editText.getTag();
        if (key != null) {
            String text = editText.getText().toString();
            AssItemLayout itemLayout = findItemByTag(key);
            if (itemLayout != null) {
                itemLayout.setAssContent(text);
            }
        }
        // hide after typed (editing finished)
        hideEditBar();
    }

    private AssItemLayout findItemByTag(String tag) {
        for (String key : itemMap.keySet()) {
            AssItemHolder holder = itemMap.get(key);
            // Compares against the layout's hash code, the same string showEditBar stores as the
            // tag, not against the map key.
            if(tag.equals(holder.layout.hashCode() + "")) {
                return holder.layout;
            }
        }
        return null;
    }

    public boolean dismissEditBar() {
        // Returns true only when a visible bar was closed, so the caller can tell whether anything
        // happened.
        if (editPanel.getVisibility() == View.VISIBLE) {
            hideEditBar();
            return true;
        }else
            return false;
    }

    private void showEditBar(AssItemLayout itemLayout) {
        editPanel.setVisibility(View.VISIBLE);
        // This key ties the edit field's tag and the text watcher to this item, so hideEditBar can
        // find and detach the watcher later.
        String key = itemLayout.hashCode() + "";
        editText.setTag(key);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        //update edit text box view
        editText.setText(itemLayout.getAssContent());
        // When the content equals this fixed prompt, all of it is selected so typing replaces it;
        // otherwise the cursor goes to the end.
        if (editText.getText().toString().equals("描述一下你的视频吧")) {
            editText.setSelection(0, editText.getText().toString().length());
        } else
            editText.setSelection(editText.getText().toString().length());
        AssTextWatcher tw = new AssTextWatcher(itemLayout, this);
        editText.addTextChangedListener(tw);
        watcherMap.put(key, tw);
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * The text watcher attached to editText for each item, keyed like the edit-bar tag.
     */
    private HashMap<String, AssTextWatcher> watcherMap = new HashMap<>();

    private void hideEditBar() {
        editPanel.setVisibility(View.GONE);
        String key = (String) editText.getTag();
        // The watcher is looked up only through an item still present in itemMap.
        if (key != null) {
            AssItemLayout itemLayout = findItemByTag(key);
            if (itemLayout != null) {
                key = itemLayout.hashCode() + "";
                TextWatcher tw = watcherMap.get(key);
                if (tw != null) {
                    editText.removeTextChangedListener(tw);
                    watcherMap.remove(key);
                }
            }
        }
        // Clearing the tag marks that no item is being edited, so a later confirm click writes no
        // text.
        editText.setTag(null);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void clear() {
        // Forgets all holders and watchers, then empties assLayout.
        if(itemMap.size() > 0) itemMap.clear();
        if(watcherMap.size() > 0) watcherMap.clear();
        if(assLayout != null) assLayout.clear();
    }

    public String joinAssContents() {
        // Joins the item texts with commas in HashMap iteration order, which does not follow
        // creation or time order; with no items the result is an empty string.
        StringBuffer sb = new StringBuffer();
        HashMap<String, AssItemHolder> assMap = getItemMap();
        int i = 0;
        for (String key : assMap.keySet()) {
            AssItemHolder holder = assMap.get(key);
            if (i != 0) {
                sb.append(",");
            }
            sb.append(holder.layout.getAssContent());
            i++;
        }
        return sb.toString();
    }

    private int getTypeViewId(int type) {
        // Types 0 to 10 map to their view ids, and any other type gives -1.
        int viewId = -1;
        switch (type) {
            case 0:
                viewId = R.id.id_ugc_edit_ass_type_0;
                break;
            case 1:
                viewId = R.id.id_ugc_edit_ass_type_1;
                break;
            case 2:
                viewId = R.id.id_ugc_edit_ass_type_2;
                break;
            case 3:
                viewId = R.id.id_ugc_edit_ass_type_3;
                break;
            case 4:
                viewId = R.id.id_ugc_edit_ass_type_4;
                break;
            case 5:
                viewId = R.id.id_ugc_edit_ass_type_5;
                break;
            case 6:
                viewId = R.id.id_ugc_edit_ass_type_6;
                break;
            case 7:
                viewId = R.id.id_ugc_edit_ass_type_7;
                break;
            case 8:
                viewId = R.id.id_ugc_edit_ass_type_8;
                break;
            case 9:
                viewId = R.id.id_ugc_edit_ass_type_9;
                break;
            case 10:
                viewId = R.id.id_ugc_edit_ass_type_10;
                break;
        }
        return viewId;
    }

    /**
     * Copies every edit into one item and updates the sure button; the item and the panel are both
     * held weakly, and a cleared reference just skips its step.
     */
    private class AssTextWatcher implements TextWatcher {

        private final WeakReference<AssItemLayout> layoutRef;

        private final WeakReference<AssEditPanel> editorRef;

        public AssTextWatcher(AssItemLayout itemLayout, AssEditPanel editPanel) {
            layoutRef = new WeakReference<>(itemLayout);
            editorRef = new WeakReference<>(editPanel);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AssItemLayout itemLayout = layoutRef.get();
            if(itemLayout != null) {
                itemLayout.setAssContent(s.toString());
            }
            if(editorRef.get() != null) {
                // The sure button stays active only while the field is not empty.
                editorRef.get().setSureButtonActive(s.length() != 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // At 50 or more characters a notice is shown, but the text itself is not trimmed here.
            if (s.length() >= 50) {
                AssItemLayout itemLayout = layoutRef.get();
                if(itemLayout != null) {
                    Toaster.show(itemLayout.getContext(), "最多只能输入50个字");
                }
            }
        }
    }
}
