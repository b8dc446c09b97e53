/*
 * Web fragment for the Mine tab that loads a configurable page and can ask it to reload its data.
 * loadPage builds the URL from ClientConfig. A PlainEvent delivered on the main thread calls
 * refreshWebData, which sends a refresh message through callWebView. The header, footer, title,
 * login key and JS action handler hooks are left empty or return null.
 */
package com.lorvidor.lazymelon.ui.mine;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.PlainEvent;
import com.lorvidor.lazymelon.fragment.BaseWebFragment;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineWebFragment extends BaseWebFragment {

	public static MineWebFragment newInstance() {
		return new MineWebFragment();
	}

	@Override
	public void showCommonAudioLayout(String md5, String name) {

	}

	@Override
	protected void loadPage() {
		String mineH5Url = ClientConfig.getMineH5Url();
		int mineH5CardHeight = ClientConfig.getMineH5CardHeight();
		String mineUrlFormat = "vendor.example/";
		// The query passes the user id, version code, status bar height in dp, the configured card
		// height and my_tab=1.
		String url = buildUrl(mineH5Url,
				mineUrlFormat + mineH5Url+"/",
				"?uid="
				+ UserInfoManager.getUserId(getActivity()) + "&vapp="
				+ MainApplication.getInstance()
				                 .getVersionCode()
				+ "&status_bar_height="
				+ DensityUtil.px2dp(
						MainApplication.getInstance(), getStatusBarHeight())
				+ "&h5_height="+mineH5CardHeight
				+ "&my_tab=1");
		webView.loadUrl(url);
	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected LoginKey getLoginKey() {
		return null;
	}

	@Override
	protected void initHeader() {

	}

	@Override
	protected void initFooter() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine_web;
	}

	@Override
	protected JsActionHandler getJsActionHandler() {
		return null;
	}

	@Override
	protected void onPageHide() {

	}

	@Override
	protected void onPageShow() {

	}

	public void refreshWebData(){
		try{
			// Builds an object with action refresh_data and code A0000 and passes its string form
			// as the single argument of the response call.
			JSONObject o = new JSONObject();
			o.put("action", "refresh_data");
			o.put("code", "A0000");
			callWebView("response", new Object[]{o.toString()});
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(PlainEvent event){
		refreshWebData();
	}
}
