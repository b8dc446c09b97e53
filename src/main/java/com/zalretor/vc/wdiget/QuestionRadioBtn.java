/*
 * A radio button styled as a full-width answer row for a quiz question: an option marker image on
 * the left, bold single-line text, and a background that follows the answer state. bindOption sets
 * layout, style and text and stores the option index. showNormal, showCorrect and showWrong then
 * swap the marker, trailing icon, background and text color from that stored index.
 */
package com.zalretor.vc.wdiget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.commonlib.DisplayUtil;
import com.zalretor.android.jarvis.R;

public class QuestionRadioBtn extends AppCompatRadioButton {

    public QuestionRadioBtn(Context context) {
        this(context, null);
    }

    public QuestionRadioBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionRadioBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Written by bindOption and read by the show methods, so those pick the right marker only
     * after a bind; before that it is 0.
     */
    private int optionIndex;

    /**
     * lone = true gives a 16dp top margin and 54dp height, false gives 24dp and 66dp;
     * QuestionRadioGroup passes true when a question has exactly three options.
     */
    public void bindOption(String info, int index, boolean lone){
        optionIndex = index;
        // The button must already have layout params of a MarginLayoutParams type, as inside a
        // parent that supplies them, or this cast and the field writes cannot work.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = DisplayUtil.dp2px(getContext(), 40f);
        params.rightMargin = DisplayUtil.dp2px(getContext(), 40f);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (lone){
            params.topMargin = DisplayUtil.dp2px(getContext(), 16f);
            params.height = DisplayUtil.dp2px(getContext(), 54f);
        }else{
            params.topMargin = DisplayUtil.dp2px(getContext(), 24f);
            params.height = DisplayUtil.dp2px(getContext(), 66f);
        }
        setLayoutParams(params);
        setTextColor(getContext().getResources().getColor(R.color.question_tips_color));
        setTypeface(Typeface.DEFAULT_BOLD);
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getOptionDrawable(index)),null, null, null);
        setCompoundDrawablePadding(DisplayUtil.dp2px(getContext(),7f));
        // With the radio circle removed, the left compound drawable is the only marker.
        setButtonDrawable(null);
        setLines(1);
        setGravity(Gravity.CENTER_VERTICAL);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        setBackground(getResources().getDrawable(R.drawable.vc_radio_unchecked));
        setText(info);
        setClickable(true);
        // Every bind ends unchecked, so rebinding clears any earlier answer.
        setChecked(false);
    }

    public void showCorrect(){
        // Both answered states use the white marker and white text with a trailing icon on the
        // right; showWrong differs only in that icon and the background.
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getOptionWhiteDrawable(optionIndex)), null, getResources().getDrawable(R.drawable.feed_img_question_right), null);
        setBackground(getResources().getDrawable(R.drawable.vc_radio_checked_right));
        setTextColor(getResources().getColor(R.color.white));
    }

    public void showNormal(){
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getOptionDrawable(optionIndex)),null, null, null);
        setBackground(getResources().getDrawable(R.drawable.vc_radio_unchecked));
        setTextColor(getContext().getResources().getColor(R.color.question_tips_color));
    }

    public void showWrong(){
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getOptionWhiteDrawable(optionIndex)), null, getResources().getDrawable(R.drawable.feed_img_question_wrong), null);
        setBackground(getResources().getDrawable(R.drawable.vc_radio_checked_wrong));
        setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Indexes 0 and 1 have their own images; every other index, negatives included, gets the
     * third.
     */
    private int getOptionDrawable(int index){
        if (index == 0){
            return R.drawable.feed_img_question_optiona;
        }else if(index == 1){
            return R.drawable.feed_img_question_optionb;
        }else {
            return R.drawable.feed_img_question_optionc;
        }
    }

    private int getOptionWhiteDrawable(int index){
        if (index == 0){
            return R.drawable.feed_img_question_optiona_white;
        }else if(index == 1){
            return R.drawable.feed_img_question_optionb_white;
        }else {
            return R.drawable.feed_img_question_optionc_white;
        }
    }
}
