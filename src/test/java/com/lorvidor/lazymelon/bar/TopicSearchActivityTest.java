package com.lorvidor.lazymelon.bar;

import static org.junit.Assert.assertTrue;

import backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Issue 6: the topic ranking (/act/topicSearch, from the bar search page and the feed's topic sheet) lists
 * the stand-in's voice quiz topics.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicSearchActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void listsTheVoiceQuizTopics() throws Exception {
        assertTrue(BarRoute.shows(BarRoute.open(backend.server, "/act/topicSearch"), "搞笑 3"));
    }
}
