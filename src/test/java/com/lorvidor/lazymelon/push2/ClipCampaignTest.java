package com.lorvidor.lazymelon.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import backend.BackendRule;

import com.lorvidor.lazymelon.groupchat.model.BaseMessage;
import com.lorvidor.lazymelon.groupchat.model.GroupInviteMessage;
import com.lorvidor.lazymelon.util.ClipboardReader;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A copied invite code: its group and inviter come from the server, and the clipboard is emptied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipCampaignTest {
    @Rule public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardReader.create(app);
    }

    private List<Object> fetch(String code) throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, code));
        List<Object> got = new ArrayList<>();
        ClipCampaignLoader.getInstance()
                .fetchInviteCampaign(new JSONObject().put("campaign_type", 100).put("invite_code", code))
                .subscribe(got::add, got::add);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void anInviteCodeGivesItsGroupAndInviter() throws Exception {
        BaseMessage message = (BaseMessage) fetch("K7Q2M9").get(0);

        GroupInviteMessage invite = (GroupInviteMessage) message;
        assertEquals("g1001", invite.getGroupId());
        assertEquals("小明", invite.getInviteInfo().getNickName());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anUnknownCodeEndsInAnError() throws Exception {
        assertTrue(fetch("NOPE00").get(0) instanceof Throwable);
    }
}
