/*
 * Shows a full-screen popup of comment actions for the comment at a given list position and passes
 * the tapped action, with that position, to a listener. The constructor sets up the window and
 * inflates the layout. initView then compares the comment author's id with the logged-in user to
 * decide whether the third option reads as delete, reads as report, or is hidden. Each option
 * closes the popup before calling the listener, and tapping the root view also closes it. Showing
 * and dismissing are skipped when the context is null or the owning activity is finishing.
 */
package com.zalretor.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.jarvis.R;

public class CommentOptionWindow extends PopupWindow {

    public interface IOptionLisener {
        void copy(int pos);

        void reply(int pos);

        void report(int pos);

        void delete(int pos);
    }

    private Context mContext;
    /**
     * When the logged-in user wrote the comment, true hides the third option instead of turning it
     * into delete.
     */
    private boolean isTwoOptions = false;
    private int pos;
    private IOptionLisener lisener;

    private TextView copy;
    private TextView reply;
    private TextView report;

    public CommentOptionWindow(Context context, boolean isTwoOptions, long uid, int pos, IOptionLisener lisener) {
        mContext = context;
        this.isTwoOptions = isTwoOptions;
        this.pos = pos;
        this.lisener = lisener;

        initPopupWindow();

        View view = View.inflate(mContext, R.layout.popwindow_comment_option, null);
        initView(view, uid);

        setContentView(view);
        // Sized to the whole screen so the root view covers the display and serves as the
        // tap-to-close area.
        setHeight(DensityUtil.getScreenHeight(context));
        setWidth(DensityUtil.getScreenWidth(context));

        view.findViewById(R.id.popwindow_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentOptionWindow.this.dismiss();
            }
        });
    }

    /**
     * A context that is not an Activity is always treated as usable, so only a null context or a
     * finishing Activity blocks show and dismiss.
     */
    private boolean isActivityOk() {
        if(mContext == null) return false;
        if(mContext instanceof Activity) {
            return !((Activity) mContext).isFinishing();
        } else {
            return true;
        }
    }

    @Override
    public void dismiss(){
        if(!isActivityOk()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        if(!isActivityOk()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    private void initView(View view, long commentUid) {
        copy = view.findViewById(R.id.tv_comment_copy);
        reply = view.findViewById(R.id.tv_comment_reply);
        report = view.findViewById(R.id.tv_comment_report);

        boolean isLogin = UserInfoManager.isLogin(mContext);
        // The uid is compared as its decimal string with the stored user id, so 42 matches "42".
        if(isLogin && String.valueOf(commentUid).equals(UserInfoManager.getUserId(mContext))) {
            if(isTwoOptions) {
                report.setVisibility(View.GONE);
            } else {
                report.setVisibility(View.VISIBLE);
                report.setText("删除");
            }
        } else {
            // For other authors, or when no one is logged in, only the label changes and
            // visibility stays as the layout defines it.
            report.setText("举报");
        }

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
                lisener.copy(pos);
            }
        });

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
                lisener.reply(pos);
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
                // The action is chosen from the current label, so this literal must stay identical
                // to the text set in the branch above.
                if(report.getText().toString().equals("删除")) {
                    lisener.delete(pos);
                } else {
                    lisener.report(pos);
                }
            }
        });

    }

    private void initPopupWindow(){
        setAnimationStyle(R.style.CommentPopOptionAnimStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key close the popup on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void dismissPop() {
        // The check means dismiss is only called on a window that is actually showing.
        if(isShowing()) {
            dismiss();
        }
    }

}
