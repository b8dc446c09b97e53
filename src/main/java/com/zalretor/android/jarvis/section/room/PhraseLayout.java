/*
 * Lays out one four-character idiom as four PhraseView children and passes a phrase and display
 * flags down to them. The pure and board flags are stored here and reach the children only on the
 * next setPhrase call. out fades each child's text and background to transparent. The next
 * setPhrase undoes that fade, because PhraseView.hide sets alpha back to 1.
 */
package com.zalretor.android.jarvis.section.room;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.IdiomBean;

public class PhraseLayout extends LinearLayout {

    boolean pure = false;
    private boolean board;

    public PhraseLayout(Context context) {
        this(context, null);
    }

    public PhraseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PhraseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        // Exactly four children are created, and setPhrase and out cast children 0 to 3, so no
        // other views may be added.
        for (int i = 0; i < 4; i++) {
            PhraseView v = i == 0 ? new PhraseView(context, R.layout.view_phrase_first)
                    : new PhraseView(context);
            addView(v);
        }
    }

    public void borad(boolean show) {
        this.board = show;
    }

    public void setPure(boolean pure) {
        this.pure = pure;
    }

    public void setPhrase(IdiomBean phrase, boolean portrait, boolean first) {
        try {
            for (int i = 0; i < 4; i++) {
                PhraseView phraseView = (PhraseView) getChildAt(i);
                // These flags are set before setText and hide because those methods read them.
                phraseView.isFirst(first && i == 0);
                phraseView.setText(phrase.getWords().get(i));
                phraseView.setPure(pure);
                phraseView.setBoard(board);
                phraseView.hide(phrase.getWords().get(i).isHide(), portrait);
            }
        }catch (Exception exp) {
            // An idiom with fewer than four words throws partway through and the exception is only
            // printed. For example, three words update children 0 to 2 and leave child 3 showing
            // its old word.
            exp.printStackTrace();
        }
    }


    public void out(int duration) {
        for (int i = 0; i < 4; i++) {
            PhraseView phraseView = (PhraseView) getChildAt(i);
            ViewPropertyAnimator animator = phraseView.findViewById(R.id.tv_phrase).animate();
            animator.setDuration(duration).alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
            phraseView.findViewById(R.id.ph_view_bg).animate().setDuration(duration).alpha(0f).start();
        }
    }
}
