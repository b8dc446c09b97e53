/*
 * Shows one quiz question's options as QuestionRadioBtn rows and reports a pick to an
 * OptionSelectListener. Buttons are registered with addButton, separately from the group's child
 * views. bindButtons then installs check handlers, and setData binds a VcCardBean's options to the
 * first buttons and hides the rest. Once a pick is accepted the group stops taking clicks, and
 * showResult marks the chosen row right or wrong.
 */
package com.zalretor.vc.wdiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lorvidor.lazymelon.commonlib.AnimUtils;
import com.zalretor.android.lib.core.base.param.feed.VcCardBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionRadioGroup extends RadioGroup {
    /**
     * Only buttons added here are bound, styled and locked; children that were not added are left
     * alone.
     */
    private final List<QuestionRadioBtn> buttons = new ArrayList<>();
    private int checkedIndex = -1;
    private VcCardBean question;
    private OptionSelectListener listener;

    public QuestionRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons.clear();
    }

    public QuestionRadioGroup setOnOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public QuestionRadioGroup(Context context){
        this(context, null);
    }

    public void addButton(QuestionRadioBtn button){
        buttons.add(button);
    }

    public void clearButtons(){
        buttons.clear();
    }

    /**
     * Call after every addButton, since only buttons present now get a handler; each run resets
     * all buttons to unchecked and normal.
     */
    public void bindButtons(){
        checkedIndex = -1;
        for (int i = 0; i < buttons.size();i++){
            final int index = i;
            buttons.get(i).setChecked(false);
            buttons.get(i).showNormal();
            buttons.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also fires this handler, so only the checked case is acted on.
                    if (isChecked){
                        ScaleAnimation animation = AnimUtils.createScaleOut(100L, 0.8f, null);
                        buttons.get(index).startAnimation(animation);
                        // Without a listener or a question the button stays checked and nothing is
                        // recorded.
                        if (listener != null && question != null) {
                            // The listener gets the question id and the index as text, for example
                            // "1" for the second button. True locks every button; false unchecks
                            // this one, which re-enters the handler with isChecked false and does
                            // nothing.
                            if (listener.onOptionSelected(question.getId(), ""+index)){
                                checkedIndex = index;
                                setGroupClickable(false);
                            }else{
                                buttons.get(index).setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }

    public void setGroupClickable(boolean yes){
        for (int i=0; i < buttons.size(); i++){
            if (buttons.get(i) != null){
                buttons.get(i).setClickable(yes);
            }
        }
    }

    /**
     * selectId is a button index: showResult(2, false) shows button 2 as wrong, every other button
     * as normal, and disables clicks on all of them.
     */
    public QuestionRadioGroup showResult(int selectId, boolean right){
        checkedIndex = selectId;
        for (int i=0; i < buttons.size(); i++){
            if (buttons.get(i) != null){
                buttons.get(i).setClickable(false);
                if (i == selectId){
                    if (right){
                        buttons.get(i).showCorrect();
                    }else{
                        buttons.get(i).showWrong();
                    }
                }else{
                    buttons.get(i).showNormal();
                }
            }
        }
        return this;
    }

    /**
     * Restores only the look; clickability and checked state stay as they are.
     */
    public void resetButtons(){
        for (int i=0; i < buttons.size(); i++){
            if (buttons.get(i) != null){
                buttons.get(i).showNormal();
            }
        }
    }

    public void setData(VcCardBean card){
        question = card;
        if (card == null || card.getOption()== null || card.getOption().isEmpty()){
            setVisibility(GONE);
        }else{
            checkedIndex = -1;
            setVisibility(VISIBLE);
            int size = buttons.size();
            // Two options give 66dp rows, while three give the shorter 54dp lone rows.
            boolean lone = card.getOption().size() == 3;
            for (int i = 0; i < card.getOption().size();i++){
                // Options beyond the number of registered buttons are skipped.
                if (i < size){
                    buttons.get(i).bindOption((String) card.getOption().get(i), i, lone);
                    buttons.get(i).setVisibility( VISIBLE);
                    buttons.get(i).setClickable(true);
                }
            }
            for (int i = card.getOption().size(); i < size; i++){
                buttons.get(i).setVisibility(GONE);
            }
        }
    }
}
