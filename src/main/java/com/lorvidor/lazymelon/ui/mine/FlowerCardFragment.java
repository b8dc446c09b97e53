/*
 * Flower ranking card on the Mine screen. It shows the user's weekly flower rank and opens an
 * instruction dialog, a ranking web page or the flower center page; it also shares a rendered
 * ranking image. FlowerCardPresenter loads data on each resume and delivers it through
 * showWeeklyFlower, and until valid data arrives the card shows its empty state. The dialog and
 * popup fields double as open flags; their dismiss listeners clear them, so each can be open only
 * once at a time.
 */
package com.lorvidor.lazymelon.ui.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.user.UserFlowerInfoRsp;
import com.lorvidor.lazymelon.ui.mine.logevent.FlowerCardEvent;
import com.lorvidor.lazymelon.ui.mine.presenter.FlowerCardPresenter;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.LoginFreePage;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.ViewSnapshot;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.share.WxSharePopup;

import java.text.DecimalFormat;

public class FlowerCardFragment extends BaseFragment implements View.OnClickListener,
		WxSharePopup.OnShareListener {

	private View flowerCenter;
	private RelativeLayout rankDetail;
	private TextView rankNum;
	private TextView rankUnit;
	private TextView rankDesc;
	private TextView shareText;
	private TextView rankEmpty;
	private View shareIcon;

	/**
	 * Lets onResume show the empty state before the first load result arrives, and only on the
	 * first resume.
	 */
	private boolean firstResume = true;

	private FlowerListDescDialog descDialog;

	private WxSharePopup shareDialog;

	private ViewSnapshot shareImageDialog;

	/**
	 * Last weekly data shown; the share image preparer reads rank, total and percent from it.
	 */
	private UserFlowerInfoRsp.WeeklyFlower weklyFlower;

	@Override
	protected BasePresenter createPresenter() {
		// Delegates to newPresenter so a subclass can supply another FlowerCardPresenter; onResume
		// and refresh cast mPresenter to that type.
		return newPresenter();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.root)
		    .setOnClickListener(this);
		view.findViewById(R.id.instruction)
		    .setOnClickListener(this);
		view.findViewById(R.id.share_icon)
		    .setOnClickListener(this);
		flowerCenter = view.findViewById(R.id.ll_flower_center);
		// The flower center entry is visible only when isJarvis holds, but its click listener is
		// set either way.
		if (PackageChecker.isJarvis()) {
			flowerCenter.setVisibility(View.VISIBLE);
		} else {
			flowerCenter.setVisibility(View.GONE);
		}
		flowerCenter.setOnClickListener(this);
		view.findViewById(R.id.share_text)
		    .setOnClickListener(this);
		view.findViewById(R.id.rank_list)
		    .setOnClickListener(this);

		rankNum = view.findViewById(R.id.rank_num);
		rankUnit = view.findViewById(R.id.rank_unit);
		rankDesc = view.findViewById(R.id.rank_desc);
		rankEmpty = view.findViewById(R.id.rank_empty);
		rankDetail = view.findViewById(R.id.rank_detail);
		shareText = view.findViewById(R.id.share_text);
		shareIcon = view.findViewById(R.id.share_icon);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The empty state is set once before the first load; later resumes keep whatever the last
		// load displayed while they reload.
		if (firstResume) {
			firstResume = false;
			showEmptyRank();
		}

		((FlowerCardPresenter) mPresenter).loadFlowers();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Asks the presenter to drop its cached data under memory pressure.
		if (mPresenter != null) {
			((FlowerCardPresenter) mPresenter).clearCache();
		}
	}

	public void refresh() {
		if (mPresenter != null) {
			((FlowerCardPresenter) mPresenter).loadFlowers();
		}
	}

	/**
	 * Any non-positive rank, total or percent counts as no data and falls back to the empty state;
	 * for example, rank 0 with total 40 still shows the empty card.
	 */
	public void showWeeklyFlower(UserFlowerInfoRsp.WeeklyFlower flower, int current_user_label) {
		this.weklyFlower = flower;

		final int rank = flower.getRank();
		final int total = flower.getTotal();
		final float percent = flower.getPercent(); // 超越了多少%用户

		if (rank <= 0 || total <= 0 || percent <= 0) {
			showEmptyRank();
			return;
		}

		rankEmpty.setVisibility(View.GONE);
		rankDetail.setVisibility(View.VISIBLE);

		rankNum.setText(StringUtil.formatLargeNum(rank));
		// Percent keeps at most two decimals and drops trailing zeros: 12.5 shows as 12.5, 33.333
		// as 33.33 and 50.0 as 50. Rank goes through formatLargeNum, while total is printed as it
		// is.
		DecimalFormat df = new DecimalFormat("0.##");
		rankDesc.setText(String.format("本周共收了%s朵花，超越了%s%%的用户", total, df.format(percent)));

		shareText.setVisibility(View.VISIBLE);
		shareIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty state: placeholder text, with the rank detail and both share controls hidden so
	 * sharing cannot start without data.
	 */
	private void showEmptyRank() {
		rankEmpty.setVisibility(View.VISIBLE);
		rankDesc.setText("还没有人给你送花");

		rankDetail.setVisibility(View.GONE);
		shareText.setVisibility(View.GONE);
		shareIcon.setVisibility(View.GONE);
	}

	/**
	 * Public counterpart of showEmptyRank with the same effect, for callers outside the fragment.
	 */
	public void resetRankView() {
		rankEmpty.setVisibility(View.VISIBLE);
		rankDesc.setText("还没有人给你送花");

		rankDetail.setVisibility(View.GONE);
		shareText.setVisibility(View.GONE);
		shareIcon.setVisibility(View.GONE);
	}

	protected FlowerCardPresenter newPresenter() {
		return new FlowerCardPresenter();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_flower_card;
	}

	@Override
	public void onClick(View view) {
		// Two views map to each of the share and ranking actions, so the icon and text, or the
		// card and list, behave the same. The share, instruction and ranking cases log their
		// FlowerCardEvent before acting.
		switch (view.getId()) {
			case R.id.share_icon:
			case R.id.share_text:
				EventLogger.getInstance().logEvent(FlowerCardEvent.share());
				openShareDialog();
				break;
			case R.id.instruction:
				EventLogger.getInstance()
				           .logEvent(FlowerCardEvent.ofInstruction());
				openInstruction();
				break;
			case R.id.rank_list:
			case R.id.root:
				EventLogger.getInstance()
				           .logEvent(FlowerCardEvent.ofRankingList());
				openRankList();
				break;
			case R.id.ll_flower_center:
				// The flower center logs after opening, through LogReporter rather than
				// EventLogger.
				LoginFreePage.openLoginFreePage();
				logMailEnter();
				break;
		}
	}

	private void openInstruction() {
		// A non-null descDialog means the dialog is already open; the dismiss listener nulls it so
		// it can be reopened.
		if (descDialog != null) {
			return;
		}

		descDialog = new FlowerListDescDialog();
		descDialog.showDialog(getChildFragmentManager());

		descDialog.setDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				descDialog = null;
			}
		});
	}

	private void openShareDialog() {
		// Same open-once guard as the instruction dialog, cleared when the popup is dismissed.
		if (shareDialog != null) {
			return;
		}

		shareDialog = WxSharePopup.create(getActivity())
		                          .setShareListener(this)
		                          .setOnDismissListener(new PopupWindow.OnDismissListener() {
			                          @Override
			                          public void onDismiss() {
				                          shareDialog = null;
			                          }
		                          })
		                          .build();
		shareDialog.show();
	}

	@Override
	public void onShare(WXShareManager.ShareType type) {
		// Builds a 234 by 296 snapshot of the share layout only when none is in progress or no
		// weekly data is set. Once the bitmap is ready it is shared and shareImageDialog is
		// cleared, so the next tap builds a fresh one.
		if (shareImageDialog == null || weklyFlower == null) {
			shareImageDialog = ViewSnapshot.builder(getActivity())
			                               .setWidth(234)
			                               .setHeight(296)
			                               .setLayoutId(R.layout.flower_list_share)
			                               .setPreparer(new ViewSnapshot.ViewPreparer() {
				                               @Override
				                               public void prepare(View view) {
					                               // The title, rank, total and percent are filled in
					                               // with the app name and the same two-decimal percent
					                               // format as the card.
					                               TextView title = view.findViewById(android.support.v4.R.id.title);
					                               title.setText("我的" + getAppName() + "鲜花排名");

					                               TextView rank = view.findViewById(R.id.rank);
					                               rank.setText(StringUtil.formatLargeNum(
							                               weklyFlower.getRank()));

					                               TextView desc1 = view.findViewById(R.id.desc1);
					                               desc1.setText(String.format(
							                               "我本周在" + getAppName() + "共收了%s朵花",
							                               StringUtil.formatBarLargeNum(
									                               weklyFlower.getTotal())));

					                               TextView desc2 = view.findViewById(R.id.desc2);
					                               TextView text1 = view.findViewById(R.id.text1);
					                               text1.setText("上" + getAppName());
					                               DecimalFormat df = new DecimalFormat("0.##");
					                               desc2.setText(String.format(
							                               "超越了%s%%的用户",
							                               df.format(
									                               weklyFlower.getPercent())));

				                               }
			                               })
			                               .setResultListener(new ViewSnapshot.BitmapCallback() {
				                               @Override
				                               public void onBitmapReady(Bitmap bitmap) {
					                               shareBitmap(type, bitmap);
					                               shareImageDialog = null;
				                               }
			                               })
			                               .build();
		}
	}

	private String getAppName() {
		return getString(R.string.app_name);
	}

	private void shareBitmap(WXShareManager.ShareType type, Bitmap bitmap) {
		WXShareManager wxManager = WXShareManager.getInstance();
		boolean wxInstalled = wxManager.isWXAppInstalled();
		// When the share manager reports the target app missing, shows a toast asking the user to
		// install it instead of sharing.
		if (!wxInstalled) {
			ToastUtils.show(getActivity(), "请安装微信");
			return;
		}

		// Shares with an empty title and description; the result callback ignores the outcome.
		wxManager.shareImage(bitmap, "", "", type, new WXShareManager.ShareResultCallback() {
			@Override
			public void onShareResult(boolean result) {

			}
		});
	}

	private void openRankList() {
		String url;
		// Picks one of two ranking page templates by package. Both take the status bar height in
		// dp and the version code as %d, then the user id as %s, in that order.
		if (PackageChecker.isJarvis()){
			url = "http://h5.vendor.example/flower-ranking/ranking/?status_bar_height=%d"
					+
					"&vapp=%d&uid=%s";
		}else{
			url = "http://h5.vendor.example/flowerlist/?status_bar_height=%d" +
					"&vapp=%d&uid=%s";
		}
		CampaignActivity
		        .start(String.format(url, DensityUtil.px2dp(getActivity(),
				        DensityUtil.getStatusBarHeight(getActivity())), MainApplication.getInstance()
		                                                 .getVersionCode(),
				        UserInfoManager.getUserId(getActivity())), EMConstant.LoginPageSource.mine);
	}

	private void logMailEnter(){
		// Reports flower_mail_enter with source mine.
		LogReporter.getInstance().reportEvent("flower_mail_enter", "mine");
	}
}
