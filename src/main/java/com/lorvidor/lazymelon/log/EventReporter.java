/*
 * Static shortcuts that each send one fixed-type analytics event through LogEventBuilder, some
 * tagged with a source. Each call creates a fresh builder, sets the event type, adds the source
 * where one applies and sends at once. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.lorvidor.lazymelon.log;

import com.lorvidor.lazymelon.log.base.LogEventBuilder;
import com.lorvidor.lazymelon.log.base.LogKey;

public class EventReporter {

    /**
     * The caller's source string is passed through unchanged as the event's source.
     */
    public static void reportUgcStart(String source) {
        LogEventBuilder.create()
                .setEventType("ugc_start")
                .putSource(source)
                .send();
    }

    public static void reportSquareVideoPlay(String source) {
        LogEventBuilder.create()
                .setEventType("square_video_play")
                .putSource(source)
                .send();
    }

    /**
     * The source is fixed to the name of the click constant in LogKey.NOTICE_SOURCE, so callers
     * cannot vary it.
     */
    public static void reportNotice(){
        LogEventBuilder.create()
                .setEventType("notice")
                .putSource(LogKey.NOTICE_SOURCE.click.name())
                .send();
    }

    public static void reportSideEnter(String source){
        LogEventBuilder.create()
                .setEventType("side_enter")
                .putSource(source)
                .send();
    }

    /**
     * Events without putSource carry only their type, plus whatever the builder adds on its own.
     */
    public static void reportTownTabShow() {
        LogEventBuilder.create()
                .setEventType("town_tab_show")
                .send();
    }

    public static void reportMineClick() {
        LogEventBuilder.create()
                .setEventType("mine_clk")
                .send();
    }

    /**
     * The four red packet reports differ only in the type suffix (show, clk, mycoin, quit), which
     * tells which step of the red packet flow was reached.
     */
    public static void reportRedPacketShow() {
        LogEventBuilder.create()
                .setEventType("growth_redpacket_show")
                .send();
    }

    public static void reportRedPacketClick() {
        LogEventBuilder.create()
                .setEventType("growth_redpacket_clk")
                .send();
    }

    public static void reportRedPacketMyCoin() {
        LogEventBuilder.create()
                .setEventType("growth_redpacket_mycoin")
                .send();
    }

    public static void reportRedPacketQuit() {
        LogEventBuilder.create()
                .setEventType("growth_redpacket_quit")
                .send();
    }

    public static void reportFlowerCounter() {
        LogEventBuilder.create()
                .setEventType("flowercounter")
                .send();
    }

    /** A swipe between the square's videos; the source is the direction, "up" or "down". */
    public static void reportSlide(String direction) {
        LogEventBuilder.create()
                .setEventType("square_video_slide")
                .putSource(direction)
                .send();
    }
}
