package com.lorvidor.lazymelon.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendRule;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.messages.entity.MessageSummary;
import com.lorvidor.lazymelon.messages.entity.MessageTip;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.mqtt.service.define.MessageHandler;
import com.zalretor.mqtt.service.section.Auth;
import com.zalretor.mqtt.service.section.MQTTClient;
import com.zalretor.mqtt.service.section.MQTTMessage;
import com.zalretor.mqtt.service.section.MQTTReq;
import com.zalretor.mqtt.service.section.RoomResponse;
import com.zalretor.mqtt.service.section.UHMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCountsTest {
    @Rule public BackendRule backend = new BackendRule();

    private int count = -1;

    private final NewMessageListener listener = new NewMessageListener() {
        @Override public void updateMessageNum(int num) { count = num; }
        @Override public void showMessageTip(MessageTip tip) { }
    };

    @Test
    public void unreadTipsPushedOverMqttSetTheCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        // The auth answer and the client steps as MQTTManager chains them.
        Auth auth = Speedy.get().appendObservalApi(MQTTReq.class)
                .auth("{\"token\":\"t1\",\"udid\":\"d1\",\"platform\":\"sys\"}").blockingFirst().data;
        RoomResponse room = new RoomResponse();
        room.setMqtt_addr(auth.addr);
        room.setClientID(auth.cid);
        room.setSub_chan(auth.topic);
        BlockingQueue<MQTTMessage> arrived = new LinkedBlockingQueue<>();
        MQTTClient client = new MQTTClient();
        client.init(room).blockingFirst();
        client.connect(room).blockingFirst();
        client.subscribe(room).blockingFirst();
        client.prepare(room, room, room, new MessageHandler<MQTTMessage>() {
            @Override public void handleMessage(MQTTMessage message) { arrived.add(message); }
            @Override public void connectionLost(Throwable cause) { }
            @Override public void deliveryComplete(Object token) { }
        }).blockingFirst();
        assertTrue(client.isConnected());

        MqttClient server = new MqttClient(auth.addr, "server", new MemoryPersistence());
        server.connect();
        server.publish("uh/d1", ("{\"tag\":\"notice\",\"data_type\":\"feed_unread_tips\",\"ts\":5,"
                + "\"plain_data\":{\"interact_count\":2,\"notice_count\":1}}").getBytes(), 1, false);
        MQTTMessage message = arrived.poll(5, TimeUnit.SECONDS);
        assertNotNull(message);
        UHMessage uhMessage = new Gson().fromJson(message.getPayload(), UHMessage.class);
        assertEquals("feed_unread_tips", uhMessage.getData_type());

        MessageManager.getInstance().addListener(listener);
        MessageManager.getInstance().setSummary(new Gson().fromJson(uhMessage.getPlain_data(), MessageSummary.class));
        assertEquals(3, count);
        // Reading the interactions (the web page's clear_comment) clears them, the notices stay.
        MessageManager.getInstance().updateCountByType(MessageManager.TYPE_INTERACT);
        assertEquals(1, count);
        MessageManager.getInstance().removeListener(listener);
        client.disconnect().blockingFirst();
        server.disconnect();
    }

    @Test
    public void aTipWithNoTextMakesNoPopUp() {
        Application app = RuntimeEnvironment.getApplication();
        MessageTip empty = new Gson().fromJson("{\"msg_type\":1,\"title\":\"a\"}", MessageTip.class);
        assertEquals(null, MessageTipViewFactory.getInstance().createTipView(app, empty));
        MessageTip tip = new Gson().fromJson("{\"msg_type\":1,\"title\":\"Ann\",\"content\":\"liked it\"}", MessageTip.class);
        android.view.View view = MessageTipViewFactory.getInstance().createTipView(app, tip);
        assertEquals("liked it", ((android.widget.TextView) view.findViewById(com.zalretor.android.jarvis.R.id.msg_tip_content)).getText().toString());
    }
}
