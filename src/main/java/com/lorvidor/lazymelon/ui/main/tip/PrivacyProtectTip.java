/*
 * Startup pop step that shows a one-time privacy notice dialog when a cloud switch allows it.
 * onShow decides whether to show it, and showProtectDialog builds the dialog with clickable
 * agreement and policy links from buildProtectText. Any dismissal runs agreePrivacy, which records
 * the notice as shown and calls showNext. The context is held until release clears it; after that,
 * the view setup and the link handlers return without doing anything.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.UserAgreementActivity;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.startup.StartupPopBase;
import com.zalretor.android.jarvis.R;
import com.zalretor.cloud.Cloud;

public class PrivacyProtectTip extends StartupPopBase implements WeakHandler.WeakMessageListener {
	private Context context;
	/**
	 * Used only to post the lifecycle notification; handleWeakMessage is empty because no messages
	 * are sent.
	 */
	private WeakHandler weakHandler = new WeakHandler(this);

	public PrivacyProtectTip(Context context) {
		this.context = context;
	}

	@Override
	protected void onShow() {
		// the cloud switch "1" enables the dialog; anything else or a bad value disables it
		int isShowPrivateDialog = 0;
		Object isShowObj = Cloud.get().get("is_show_private_popout", String.class);
		if (isShowObj != null) {
			try {
				isShowPrivateDialog = Integer.parseInt(isShowObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Once agreePrivacy has set the stored flag, this branch is not taken again, so the notice
		// appears at most once while the flag persists.
		if (isShowPrivateDialog == 1 && !PrefsStore.isInfoProtectShown()) {
			showProtectDialog();
		} else {
			showNext();
		}
	}

	private void showProtectDialog() {
		AppCompatActivity activity;
		// The dialog needs a support fragment manager, so without an AppCompatActivity the method
		// returns without showing the dialog.
		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		} else {
			activity = null;
		}
		if (activity == null) {
			return;
		}
		SimpleDialog.newInstance()
		            .setLayoutRes(R.layout.dialog_info_protect)
		            .setViewConverter(new ViewConverter() {
			            @Override
			            protected void convertView(ViewHolder holder,
							            DialogFragment dialog) {
				            // Guards against the view being built after release has cleared the
				            // context.
				            if (context == null){
					            return;
				            }
				            TextView tvContent = (TextView) holder.findView(R.id.tv_protect_content);
				            tvContent.setText(buildProtectText());
				            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
				            holder.findView(R.id.tv_info_protect_confirm)
				                  .setOnClickListener(view -> dismissDialog(dialog, view));
			            }

			            private void dismissDialog(DialogFragment dialog,
							            View view) {
				            // Allowing state loss lets the dismissal go through even after the
				            // activity has saved its state; the dismiss listener below still runs
				            // agreePrivacy.
				            dialog.dismissAllowingStateLoss();
			            }
		            })
		            .setWidth(305)
		            .setShowBottom(false)
		            .setAnimStyle(R.style.AntiAddiction_Dialog)
		            .setDimAmount(0.3f)
		            .setDismissListener((OnDismissListener) () -> agreePrivacy())
		            .showDialog(activity.getSupportFragmentManager());
		// The lambda needs an effectively final variable, and activity is assigned in two
		// branches, so it is copied here.
		AppCompatActivity shownActivity = activity;
		// Posted to the handler rather than called inline, so the ON_RESUME notice runs after
		// showDialog has returned.
		weakHandler.post(() -> notifyDialogShown(shownActivity));
	}

	private void agreePrivacy() {
		PrefsStore.setInfoProtectShown(true);
		showNext();
	}

	private static void notifyDialogShown(AppCompatActivity activity) {
		LifecycleHelper.notifyLifecycleState(activity.getSupportFragmentManager(),
				Lifecycle.Event.ON_RESUME, "dialog_show");
	}

	private SpannableString buildProtectText() {
		View.OnClickListener userAgreementListener = this::openUserAgreement;
		View.OnClickListener privacyListener = this::openPrivacyPolicy;
		// The span offsets are fixed character positions, so the string resource must keep the two
		// link texts at 8 to 16 and 17 to 23; a range past the end of the text makes setSpan
		// throw.
		SpannableString spanStr = new SpannableString(context.getString(R.string.dialog_info_protect_content));
		spanStr.setSpan(new ListenerClickSpan(userAgreementListener), 8, 16, Spannable
				.SPAN_INCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ListenerClickSpan(privacyListener), 17, 23, Spannable
				.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanStr;
	}


	private void openUserAgreement(View v) {
		if (context == null) {
			return;
		}
		// Opens the user agreement page in UserAgreementActivity with its localized title.
		UserAgreementActivity.start(context, "https://license.vendor.example/agreement-4.0.0_gc.html?brand=v82",
				context.getString(R.string.user_agreement_title));
	}

	private void openPrivacyPolicy(View v) {
		if (context == null) {
			return;
		}
		UserAgreementActivity.start(context, "https://license.vendor.example/privacy_gc.html?brand=v82",
				context.getString(R.string.private_policy_title));
	}

	@Override
	public void release() {
		// Clearing the context lets the activity be collected; later callbacks check for null and
		// return.
		this.context = null;
		super.release();
	}

	@Override
	public void handleWeakMessage(Message msg) {

	}

	/**
	 * Created once per link; onClick forwards to the wrapped listener, and updateDrawState paints
	 * the link in a fixed blue with no underline.
	 */
	class ListenerClickSpan extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener listener;

		public ListenerClickSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(@NonNull View widget) {
			listener.onClick(widget);
		}

		@Override
		public void updateDrawState(@NonNull TextPaint ds) {
			ds.setColor(Color.parseColor("#4399FC"));
			ds.setUnderlineText(false);
		}
	}

}
