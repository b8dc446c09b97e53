/*
 * Activity that WeChat opens with a result. It hands each intent to the share manager with this
 * activity as handler, and handles the answer in onResp. If the share manager claims the response
 * as a share result, the activity just closes. Otherwise ERR_OK forwards the whole response to a
 * login callback, and each failure code becomes onLoginFailed with a message and a failure enum. A
 * touch on the screen also closes the activity.
 */
package com.lorvidor.lazymelon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.util.EMConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.login.wechat.WXLoginCallback;
import com.zalretor.login.wechat.WeChatLoginManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	String TAG = "WXEntryActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXShareManager.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public  boolean  onTouchEvent(MotionEvent  event){
		// Only ACTION_DOWN closes the activity, while returning true consumes every touch event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			finish();
		}
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (WXShareManager.getInstance() != null) {
			WXShareManager.getInstance().handleIntent(intent, this);
		}
	}


	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// When the activity is already closing, only a "wechat_login_resp" log event is dispatched
		// and no callback gets the response.
		if (isFinishing()) {
			LogParams logParams = new LogParams();
			logParams.setEventType("wechat_login_resp");
			EventDispatcher.getInstance().dispatch(new VideoLogEvent(logParams, null));
			return;
		}
		// Only ERR_OK counts as success; every other code, known or not, is passed on as false.
		boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
		// A response that belongs to a share is handled by the share manager
		boolean isShare = WXShareManager.getInstance().performShareResult(success);
		if (isShare){
			finish();
			return;
		}

		// A new WeChatLoginManager is created for each response and used only through the callback
		// interface.
		WXLoginCallback callback = new WeChatLoginManager();

		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				callback.onLoginFailed("授权取消",resp.errCode, EMConstant.LoginFailEnum.WechatAuthCancel);
				break;

			case BaseResp.ErrCode.ERR_OK:
				callback.onWeChatResponse(resp);
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				callback.onLoginFailed("授权被拒绝",resp.errCode, EMConstant.LoginFailEnum.WechatAuthDenied);
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				callback.onLoginFailed("授权失败",resp.errCode, EMConstant.LoginFailEnum.WechatAuthFail);
				break;

			// Any code not listed above gets the generic timeout message with
			// LoginFailEnum.Default.
			default:
				callback.onLoginFailed("微信登录超时，请重新登录",resp.errCode, EMConstant.LoginFailEnum.Default);
				break;
		}
		// Closes the activity after every login outcome, whether success or failure.
		finish();
	}

}
