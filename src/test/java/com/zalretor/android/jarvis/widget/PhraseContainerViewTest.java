package com.zalretor.android.jarvis.widget;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The idiom chain board: each round's idiom moves up a row as the next one comes in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhraseContainerViewTest {
    private PhraseContainerView board;

    @Before
    public void setUp() {
        board = new PhraseContainerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    private static QuestionResponse.RoundDataBean round(int round, String... words) {
        StringBuilder json = new StringBuilder("{\"round\":" + round + ",\"total_round\":5,\"coin\":10,\"idiom\":{\"words\":[");
        for (int i = 0; i < words.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"text\":\"").append(words[i]).append("\",\"pinyin\":\"").append(words[i + 1]).append("\"}");
        }
        return new Gson().fromJson(json.append("]}}").toString(), QuestionResponse.RoundDataBean.class);
    }

    private String text(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private String currentRow() {
        ViewGroup row = board.findViewById(R.id.phrase_layout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            s.append(((TextView) row.getChildAt(i).findViewById(R.id.tv_phrase_letter)).getText());
        }
        return s.toString();
    }

    @Test
    public void nextIdiomChainsOnTheLastCharacter() {
        board.setData(round(1, "一", "yi", "心", "xin", "一", "yi", "意", "yi"));
        assertEquals("一心一意", currentRow());
        assertEquals("1", text(R.id.tv_curround));
        assertEquals("/5", text(R.id.tv_tolround));

        board.newRound(round(2, "意", "yi", "气", "qi", "风", "feng", "发", "fa"));
        assertEquals("意气风发", currentRow());
        assertEquals("一心一意", text(R.id.tv_1_0) + text(R.id.tv_1_1) + text(R.id.tv_1_2) + text(R.id.tv_1_3));
        assertEquals("(yi)", text(R.id.previous_ph));
        assertEquals("2", text(R.id.tv_curround));
    }

    @Test
    public void shortIdiomHidesThePreviousPinyin() {
        board.setData(round(1, "一", "yi", "心", "xin", "一", "yi"));
        board.newRound(round(2, "意", "yi", "气", "qi", "风", "feng", "发", "fa"));
        assertEquals(View.INVISIBLE, board.findViewById(R.id.previous_ph).getVisibility());
        assertEquals("意气风发", currentRow());
    }
}
