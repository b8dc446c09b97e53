/*
 * Receives WeChat payment results and posts the outcome on the default EventBus before closing.
 * Intents go to the WeChat API object taken from the share manager, with this activity as handler.
 * errCode 0 posts a "pay_finish" chat event and an IndexRange with start 1. Any other code posts
 * "pay_failed" with the code as text, plus an IndexRange with start 0 and end set to that code.
 */
package com.lorvidor.lazymelon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorvidor.lazymelon.chat.PrivateChatEvent;
import com.lorvidor.lazymelon.model.IndexRange;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.wechat.WXShareManager;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// wxApi is assigned only here, so onNewIntent depends on onCreate having run first.
		wxApi = WXShareManager.getInstance().getWxApi();
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest result intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("TAG", "onPayFinish, errCode = " + resp.errCode);

		// A code of -1, for example, takes the else branch: it posts data "-1" and an IndexRange
		// from 0 to -1.
		if (resp.errCode == 0){
			PrivateChatEvent privateChatEvent = new PrivateChatEvent();
			privateChatEvent.action = "pay_finish";
			EventBus.getDefault().post(privateChatEvent);

			IndexRange indexRange = new IndexRange();
			indexRange.setStartIndex(1);
			EventBus.getDefault().post(indexRange);
		}else{
			PrivateChatEvent privateChatEvent = new PrivateChatEvent();
			privateChatEvent.action = "pay_failed";
			privateChatEvent.setData(resp.errCode+"");
			EventBus.getDefault().post(privateChatEvent);

			IndexRange indexRange = new IndexRange();
			indexRange.setStartIndex(0);
			indexRange.setEndIndex(resp.errCode);
			EventBus.getDefault().post(indexRange);
		}
		// Closes the activity after posting, on both success and failure.
		finish();
	}
}
