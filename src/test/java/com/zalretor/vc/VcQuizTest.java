package com.zalretor.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendRule;

import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.api.VcApi;
import com.zalretor.vc.network.entity.AnswerDetailResp;
import com.zalretor.vc.network.service.VcTopicServiceImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The voice quiz cards: a quiz topic's videos (the /vc/topic service, with absolute addresses) and answering a card's question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VcQuizTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
    }

    @Test
    public void topicServiceGivesTheQuizTopicsVideos() throws Exception {
        List<VideoData[]> got = new ArrayList<>();
        new VcTopicServiceImpl().fetchVideos("{\"ref_id\":\"vc7\"}").subscribe(got::add);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.get(0).length);
        assertEquals("vc7", got.get(0)[0].getVc_id());
        // the player and the covers get addresses on the server, as every other video answer gives them
        assertTrue(got.get(0)[0].getOriginPlayUrl().startsWith(backend.server.url()));
        assertTrue(got.get(0)[0].getLogo().startsWith(backend.server.url()));
    }

    /** The first answer (an option's index) counts and is checked; a second one to the same question changes nothing. */
    @Test
    public void anAnswerIsCheckedOnce() {
        VcApi api = Speedy.get().appendObservalApi(VcApi.class);
        RealRsp<AnswerDetailResp> first = api.checkAnswer("{\"qid\":102,\"answer\":\"0\"}").blockingFirst();
        RealRsp<AnswerDetailResp> again = api.checkAnswer("{\"qid\":102,\"answer\":\"2\"}").blockingFirst();
        assertEquals(2, first.data.getState()); // wrong
        assertEquals("0", again.data.getAnswer());
        assertEquals(4, again.data.getTotal_answer_num());
    }

    @Test
    public void anUnknownQuestionIsRefused() {
        VcApi api = Speedy.get().appendObservalApi(VcApi.class);
        assertEquals("P0001", ((CodeThrowable) api.fetchAnswerDetail("{\"qid\":999}").materialize().blockingFirst().getError()).code);
    }
}
