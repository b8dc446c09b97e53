/*
 * Builds a bottom-sheet menu offering either delete or report, plus cancel. Callers chain the
 * setters for type, category, video id and listener, then call show, whose view converter stores
 * the dialog and binds the buttons. Every button click informs the listener with the category and
 * then closes the sheet. Report additionally fetches report categories from SquareApi on an io
 * thread and, back on the main thread, opens the "/act/userReport" route with them, or shows a
 * toast on failure.
 */
package com.zalretor.square.ui.report;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.square.network.api.SquareApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部菜单：举报或删除
 */

public class ReportMenu {

	/**
	 * 1 shows the delete button, 0 the report button; any other value leaves only cancel.
	 */
	int type;
	/**
	 * Passed to the listener and sent as the "type" extra of the report route.
	 */
	int category = 24;
	long videoId;

	TextView deleteButton;
	TextView reportButton;

	OnReportListener listener;
	/**
	 * Set when the dialog view is converted and cleared on dismiss; while null, dismiss does
	 * nothing, so repeated dismiss calls are harmless.
	 */
	DialogFragment dialog;
	TextView cancelButton;

	/**
	 * Shared by all buttons and dispatched by view id; whichever branch runs, the sheet is
	 * dismissed afterwards, while a started report request keeps running because it is held by
	 * disposables, not by the dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.report) {
				reportContent();
				if (listener != null) {
					listener.onReport(category, videoId);
				}
			} else if (v.getId() == R.id.tv_delete) {
				if (listener != null) {
					listener.onDelete(category);
				}
			} else if (v.getId() == R.id.cancel) {
				if (listener != null) {
					listener.onCancel(category);
				}
			}
			dismiss();
		}
	};

	/**
	 * Holds the subscription of the report-category request started by reportContent.
	 */
	private DisposableManager disposables = new DisposableManager();

	public ReportMenu setType(int type) {
		this.type = type;
		return this;
	}

	public ReportMenu setCategory(int category) {
		this.category = category;
		return this;
	}

	public ReportMenu setVideoId(long vid) {
		this.videoId = vid;
		return this;
	}

	public ReportMenu setListener(OnReportListener listener) {
		this.listener = listener;
		return this;
	}

	public void show(FragmentManager fragmentManager) {
		SimpleDialog.newInstance().setLayoutRes(R.layout.square_bottom_item_layout)
				.setViewConverter(new ViewConverter() {
					@Override
					protected void convertView(ViewHolder holder, DialogFragment dialog) {
						ReportMenu.this.dialog = dialog;
						bindViews(holder);
					}
				}).setShowBottom(true)
				.setDismissListener(() -> clearDialog())
				.setOutCancel(true).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
				.setAnimStyle(R.style.AnimBottom)
				.setDimAmount(0.4f)
				.showDialog(fragmentManager);
	}

	private void clearDialog() {
		if (dialog != null) {
			dialog = null;
		}
	}

	private void bindViews(ViewHolder holder) {
		if (type == 1) {
			deleteButton = (TextView) holder.findView(R.id.tv_delete);
			deleteButton.setOnClickListener(clickListener);
			deleteButton.setVisibility(View.VISIBLE);
		} else if (type == 0) {
			reportButton = (TextView) holder.findView(R.id.report);
			reportButton.setOnClickListener(clickListener);
			reportButton.setVisibility(View.VISIBLE);
		}
		// A tap on the root outside the buttons closes the sheet without calling the listener.
		holder.getRootView().setOnClickListener(view -> onOutsideClick(view));
		cancelButton = (TextView) holder.findView(R.id.cancel);
		cancelButton.setOnClickListener(clickListener);
	}

	private void onOutsideClick(View view) {
		dismiss();
	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
			dialog = null;
		}
	}

	/**
	 * Sends a JSON body with "type" 4; if building the JSON fails, no request is made.
	 */
	private void reportContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 4);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		disposables.add(Speedy.get().appendObservalApi(SquareApi.class)
				.getReportCategories(jsonObject.toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(realRsp -> handleReportList(realRsp), err -> showNetworkError(err)));
	}

	/**
	 * A null response or null data shows a toast; otherwise data is cast to ReportItemData[] and
	 * opens the report page.
	 */
	private void handleReportList(RealRsp realRsp) throws Exception {
		if (realRsp == null || realRsp.data == null) {
			showLoadFailed();
		} else {
			openReportPage((ReportItemData[]) realRsp.data);
		}
	}

	private static void showNetworkError(Throwable throwable) throws Exception {
		Toaster.show(AppContextHolder.getAppContext(), "网络异常，请稍后重试");
	}

	/**
	 * The array is copied into an ArrayList because the route extra takes an ArrayList; the
	 * category goes under "type", the items under "category" and the video id under "vid".
	 */
	private void openReportPage(ReportItemData[] data) {
		ArrayList<ReportItemData> items = new ArrayList<>(Arrays.asList(data));
		ARouter.getInstance().build("/act/userReport")
				.withInt("type", category)
				.withParcelableArrayList("category", items)
				.withLong("vid", videoId)
				.navigation();
	}

	private void showLoadFailed() {
		Toaster.show(AppContextHolder.getAppContext(), "获取举报失败，请重新获取～");
	}

	/**
	 * onReport gets the category and video id, onDelete and onCancel only the category.
	 */
	public interface OnReportListener {
		void onReport(int type, long vid);

		void onDelete(int type);

		void onCancel(int type);
	}

}
