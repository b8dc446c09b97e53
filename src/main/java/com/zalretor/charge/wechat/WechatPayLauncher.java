package com.zalretor.charge.wechat;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalretor.charge.exception.NeedWechatAppException;
import com.zalretor.charge.network.entity.PayParams;

/**
 * Opens WeChat's payment screen for an order; its result comes back to WXPayEntryActivity.
 */
public class WechatPayLauncher {

    public static void pay(PayParams params) throws NeedWechatAppException {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), params.getAppid());
        if (!api.isWXAppInstalled()) {
            throw new NeedWechatAppException();
        }
        api.registerApp(params.getAppid());
        PayReq req = new PayReq();
        req.appId = params.getAppid();
        req.partnerId = params.getPartnerid();
        req.prepayId = params.getPrepayid();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        api.sendReq(req);
    }
}
