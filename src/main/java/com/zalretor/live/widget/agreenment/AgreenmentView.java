/*
 * Shows a fixed agreement notice in which the two bracketed titles are colored and clickable. Each
 * title reports to the listener given to setClickAgreenment. Every constructor builds the text
 * through initText, and the LinkMovementMethod set there is what routes taps to the spans. After
 * clearListener, the titles still behave as links but report nothing.
 */
package com.zalretor.live.widget.agreenment;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

public class AgreenmentView extends AppCompatTextView{

    private AgreementClickListener listener;


    public AgreenmentView(Context context) {
        super(context);
        initText();
    }

    public AgreenmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public AgreenmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }


    public void setClickAgreenment(AgreementClickListener listener) {
        this.listener = listener;
    }

    public void initText() {
        SpannableString ss = new SpannableString("开播默认已阅读并同意《开播协议》和《隐私政策》");
        final String agreementValue = "《开播协议》";
        final String privacyValue = "《隐私政策》";
        final ForegroundColorSpan aColor = new ForegroundColorSpan(getResources().getColor(R.color.live_color_ffff9F00));
        final ForegroundColorSpan bColor = new ForegroundColorSpan(getResources().getColor(R.color.live_color_ffff9F00));

        // indexOf finds the first occurrence of each title in the fixed text, and the color span
        // and click span both cover exactly that title.
        final int privacyStart = "开播默认已阅读并同意《开播协议》和《隐私政策》".indexOf(privacyValue);
        final int argeenmentStart = "开播默认已阅读并同意《开播协议》和《隐私政策》".indexOf(agreementValue);

        ss.setSpan(aColor, argeenmentStart, argeenmentStart + agreementValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(bColor, privacyStart, privacyStart + privacyValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        final ClickableSpan agreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // A transparent highlight hides the selection tint that LinkMovementMethod would
                // draw over the tapped span.
                setHighlightColor(AppManger.getInstance().getApp().getResources().getColor(android.R.color.transparent));
                if (listener != null) {
                    listener.onAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with the fixed orange color and removes the
                // underline and shadow.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.live_color_ffff9F00));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        final ClickableSpan privacySpan = new ClickableSpan() {
            public void onClick(View view) {
                setHighlightColor(AppManger.getInstance().getApp().getResources().getColor(android.R.color.transparent));
                if (listener != null) {
                    listener.onPrivacyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.live_color_ffff9F00));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ss.setSpan(agreementSpan, argeenmentStart, argeenmentStart + agreementValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(privacySpan, privacyStart, privacyStart + privacyValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setText(ss);
        // Without this movement method, ClickableSpan receives no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Taps after this still hit the spans but reach no listener.
     */
    public void clearListener() {
        listener = null;
    }

    public interface AgreementClickListener {
        void onAgreementClick();
        void onPrivacyClick();
    }

}
