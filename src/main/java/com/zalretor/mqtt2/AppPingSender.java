/*
 * Sends an application-level ping through an MQTTClient at a fixed rate and watches the pong
 * replies to judge whether the link is healthy. start builds a single-thread scheduler that calls
 * run every interval seconds. The caller feeds incoming messages to handleMessage, which counts
 * pongs under the object lock. Every tenth ping compares the pongs seen since the last checkpoint
 * and, if there are fewer than six, reports a timeout and calls connectionLost on the client. Sent
 * and received totals are also reported as a statistics event once about fifteen minutes have
 * passed.
 */
package com.zalretor.mqtt2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.zalretor.android.lib.AppManger;
import com.zalretor.mqtt2.log.AppPingLifecycleLog;
import com.zalretor.mqtt2.log.ConnectionLogHelper;
import com.zalretor.mqtt2.log.PingStatisticsLog;
import com.zalretor.mqtt2.log.base.Logger;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.zalretor.mqtt2.service.section.MQTTClient;
import com.zalretor.mqtt2.service.section.Meta;
import com.zalretor.mqtt2.service.section.UHMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppPingSender implements Runnable {
    /**
     * Ping period in seconds, used until start supplies one; schedule treats pingInterval as
     * seconds.
     */
    private static final int DEFAULT_PING_INTERVAL = 10;

    private static final String SYS_TOPIC = "sys";
    private static final String PING_DATA_TYPE = "ping";
    private static final String PONG_DATA_TYPE = "pong";
    /**
     * A statistics window is 15 minutes, or 900000 ms; it is checked only when a ping is sent, so
     * a window closes at the first tick after this span.
     */
    private static final long STATISTICS_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    private MQTTClient mqttClient;
    private ScheduledExecutorService scheduler;
    private Gson gson = new Gson();
    private long pingInterval = DEFAULT_PING_INTERVAL;
    /**
     * pingSentCount is changed only by the scheduler thread; pongReceivedCount is also written by
     * handleMessage, hence the synchronized blocks around it.
     */
    private int pingSentCount;
    private int pongReceivedCount;

    private long startTime;
    private int pingSentTotal;
    private int pongReceivedTotal;

    public AppPingSender(MQTTClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    public void handleMessage(MqttMessage mqttMessage) {
        // The payload bytes are decoded with the platform default charset; malformed JSON is
        // dropped without a log entry.
        String json = new String(mqttMessage.getPayload());
        UHMessage uhMessage;
        try {
            uhMessage = gson.fromJson(json, UHMessage.class);
        } catch (JsonParseException e) {
            return;
        }
        // Only messages tagged sys with data type pong are counted; any other message, and an
        // empty one, is ignored here.
        if (uhMessage != null && SYS_TOPIC.equals(uhMessage.getTag()) && PONG_DATA_TYPE.equals(uhMessage.getData_type())) {
            synchronized (this) {
                pongReceivedCount++;
                pongReceivedTotal++;
            }
            Logger.d("receive pong msg");
        }
    }

    /**
     * 启动ping，开始心跳
     * @param interval 心跳频率，单位秒
     */
    public void start(int interval) {
        startTime = System.currentTimeMillis();
        pingSentTotal = 0;
        pongReceivedTotal = 0;
        Logger.d("start app ping, interval " + interval);
        EventDispatcher.getInstance().dispatch(AppPingLifecycleLog.start());
        pingInterval = interval;
        // Any scheduler from an earlier start is shut down first, so calling start twice does not
        // leave two ping loops scheduled.
        doStop();
        createScheduleService();
        schedule();
    }

    private void createScheduleService() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private void schedule() {
        // With zero initial delay the first ping goes out at once; with the default 10 s period a
        // checkpoint comes every 10 pings, so every 100 seconds.
        scheduler.scheduleAtFixedRate(this, 0, pingInterval, TimeUnit.SECONDS);
    }

    public void stop() {
        EventDispatcher.getInstance().dispatch(AppPingLifecycleLog.stop());
        doStop();
    }

    private void doStop() {
        if (scheduler != null) {
            // shutdownNow cancels future runs and interrupts a ping in progress; nulling the field
            // lets doStop run repeatedly and makes start build a fresh executor.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void run() {
        try {
            runSafely();
        } catch (Exception ex) {
            // 吞掉异常，避免定时任务被取消
        }
    }

    private void runSafely() {
        UHMessage pingMessage = createPingMessage();
        // publish reports whether the client was connected; the ping is counted as sent either
        // way, so pings sent during an outage still count toward the checkpoint.
        boolean connected = mqttClient.publish(SYS_TOPIC, pingMessage);
        if (connected) {
            Logger.d("publish ping");
        } else {
            Logger.d("publish ping, but connection lost");
        }

        pingSentTotal++;

        synchronized (this) {
            // Math.abs means a clock set backward by more than the window also closes it; the
            // event reports the nominal window end, not the actual time.
            if (Math.abs(startTime - System.currentTimeMillis()) > STATISTICS_INTERVAL) {
                EventDispatcher.getInstance().dispatch(new PingStatisticsLog(startTime,
                        startTime + STATISTICS_INTERVAL, pingSentTotal, pongReceivedTotal));
                pingSentTotal = 0;
                pongReceivedTotal = 0;
                startTime = System.currentTimeMillis();
            }
        }

        pingSentCount++;
        // Example: 10 pings sent and 5 pongs received gives received < 6, so a reconnect is
        // triggered; 6 or more does nothing. The pong counter is read and zeroed in one locked
        // step, so a pong that arrives meanwhile lands in the next checkpoint.
        if (pingSentCount == 10) { // check point
            int received;
            synchronized (this) {
                received = pongReceivedCount;
                pongReceivedCount = 0;
            }
            Logger.d("ping checkpoint sent " + pingSentCount + " received " + received);
            if (received < 6) { // 多于4个没受到pong回复，重连
                ConnectionLogHelper.sendConnectFailed("ping_timeout");
                ConnectionLogHelper.sendReconnectReason("ping_timeout");
                mqttClient.connectionLost();
            }

            pingSentCount = 0;
        }
    }

    private UHMessage createPingMessage() {
        long ts = System.currentTimeMillis();
        UHMessage message = new UHMessage();
        message.setMsg_id(String.valueOf(ts));
        // msg_id is the millisecond timestamp as text; ts is the same instant multiplied by
        // 1,000,000, which gives nanoseconds.
        message.setTs(ts * 1000 * 1000);
        message.setAck(0);
        message.setTag(SYS_TOPIC);
        message.setData_type(PING_DATA_TYPE);
        message.setMeta(new Meta());
        message.getMeta().setToken(getToken());
        message.getMeta().setDevice_id(getDeviceId());
        message.getMeta().setFilter_id("");
        message.getMeta().setUid(getUid());
        message.setPlain_data(new JsonObject());
        return message;
    }

    private long getUid() {
        // A user who is not logged in gets uid 0; a user id that is not a decimal long throws
        // NumberFormatException, which run swallows, so that tick publishes nothing.
        return UserInfoManager.isLogin(AppManger.getInstance().getApp())
                ? Long.parseLong(UserInfoManager.getUserId(AppManger.getInstance().getApp()))
                : 0;
    }

    private String getDeviceId() {
        return AppManger.getInstance().getM().getUdid_();
    }

    private String getToken() {
        return AppManger.getInstance().getM().getToken();
    }
}
