/*
 * Dialog that asks the user to turn on push notifications. Each way out logs an event and then
 * dismisses. Confirm logs an open event, while the back key and the close button each log a close
 * event tagged with their source.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvidor.lazymelon.param.log.PushGuideClose;
import com.lorvidor.lazymelon.param.log.PushGuideOpen;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.NotificationUtils;
import com.zalretor.android.jarvis.R;

public class PushGuideDialog extends BaseDialog {

    public PushGuideDialog(Context context) {
        super(context, true);
    }
    
    @Override
    public void onBackPressed() {
        EventLogger.getInstance().logEvent(new PushGuideClose(context, EMConstant.PushGuideCloseSource.Back));
        dismiss();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTransparent();
        setWindowAnimations(R.style.AntiAddiction_Dialog);
    }

    @Override
    protected void confirmClick() {
        EventLogger.getInstance().logEvent(new PushGuideOpen(context));
        // The system notification settings open only when notifications are off for this app;
        // otherwise confirm just logs and dismisses.
        if(!NotificationManagerCompat.from(context).areNotificationsEnabled())
            NotificationUtils.openNotificationSettings(context);
        dismiss();
    }

    @Override
    protected void cancelClick() {
        EventLogger.getInstance().logEvent(new PushGuideClose(context, EMConstant.PushGuideCloseSource.Close));
        dismiss();
    }

    @Override
    protected int getContentView() {
        return R.layout.view_dialog_open_push;
    }
}
