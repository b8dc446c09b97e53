/*
 * Log event whose JSON body is built once, in the constructor, from an optional VideoData item, a
 * LogParams set and an optional extras map. Feed item fields are written first, then each
 * LogParams field that differs from its unset marker (-1 for numbers, null or empty for strings),
 * then time and to_uid, and last every extras entry. Extras can therefore overwrite any key
 * written earlier. The nested Builder gathers the type, source and extras and always passes a null
 * feed item.
 */
package com.lorvidor.lazymelon.log;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLogEvent implements LogEvent {

  /**
   * Kept so that getEventType reads the type from the params each time it is called.
   */
  LogParams params;

  JSONObject eventBody = new JSONObject();

  /**
   * Delegates with an empty reportContext; the extras are forwarded unchanged.
   */
  public VideoLogEvent(@NonNull LogParams params, VideoData feedItem, Map<String, Object>... extra) {
    this(params, feedItem, "", extra);
  }

  public VideoLogEvent(@NonNull LogParams params, VideoData feedItem,
      String reportContext, Map<String, Object>... extra) {
    this.params = params;
    // A JSONException from any put, such as one for a non-finite double, stops filling at that
    // point. Keys added before it stay, and the event remains usable.
    try {
      // A null item skips all video keys. For each video field, -1 or an empty string means
      // absent.
      if (feedItem != null) {
        if (feedItem.getVid() != -1) {
          eventBody.put("vid", feedItem.getVid());
        }
        // Type-related keys are delegated to CommonHelper.putVideoTypeInfo.
        CommonHelper.putVideoTypeInfo(feedItem, eventBody);

        if (feedItem.getCid() != -1) {
          eventBody.put("cid", feedItem.getCid());
        }

        if (feedItem.getCategoryId() != -1) {
          eventBody.put("category_id", feedItem.getCategoryId());
        }

        if (!TextUtils.isEmpty(feedItem.getImpressionId())) {
          eventBody.put("impresssion_id", feedItem.getImpressionId());
        }

        if (!TextUtils.isEmpty(feedItem.getStrategy())) {
          eventBody.put("stratery", feedItem.getStrategy());
        }

        if (feedItem.getScore() != -1) {
          eventBody.put("score", feedItem.getScore());
        }

        if (feedItem.getAuthorType() != -1) {
          eventBody.put("author_type", feedItem.getAuthorType());
        }
        if(feedItem.getAuthorId() != -1){
          eventBody.put("author_id",feedItem.getAuthorId());
        }
      }
      // The position is tested through getPosition and written through getPositionValue, which
      // return the same field.
      if (params.getPosition() != -1) {
        eventBody.put("position", params.getPositionValue());
      }

      if (!TextUtils.isEmpty(params.getAb())) {
        eventBody.put("ab", params.getAb());
      }

      if (!TextUtils.isEmpty(this.params.getSource())) {
        eventBody.put("source", this.params.getSource());
      }

      if (!TextUtils.isEmpty(params.getAudioMd5())) {
        eventBody.put("audio_md5", params.getAudioMd5());
      }

      if (!TextUtils.isEmpty(this.params.getAudioSize())) {
        eventBody.put("audio_size", this.params.getAudioSize());
      }

      if(this.params.getCommCnts() != -1){
        eventBody.put("comm_cnts",this.params.getCommCnts());
      }

      if(this.params.getCommCnts() != -1){
        eventBody.put("comm_cnts",this.params.getCommCnts());
      }

      // This is an exact double comparison: -1.0 means unset, and 0.0 is still written.
      if(this.params.getDuration() != -1.0d){
        eventBody.put("duration",this.params.getDuration());
      }

      if(this.params.getPlayCnts() != -1.0){
        eventBody.put("play_cnts",this.params.getPlayCnts());
      }

      if(!TextUtils.isEmpty(this.params.getStyle())){
        eventBody.put("style",this.params.getStyle());
      }

      if(this.params.getPlayEndPoint() != -1){
        eventBody.put("play_end_pont",this.params.getPlayEndPoint());
      }

      if(this.params.getSessionAppearCount() != -1){
        eventBody.put("session_appear_count",this.params.getSessionAppearCount());
      }
      if(this.params.getIsGuid() != -1){
        eventBody.put("is_guid",this.params.getIsGuid());
      }
      if(!TextUtils.isEmpty(this.params.getPage())){
        eventBody.put("page",this.params.getPage());
      }
      if(!TextUtils.isEmpty(this.params.getPermission())){
        eventBody.put("permission",this.params.getPermission());
      }
      if(this.params.getCommShow() != -1){
        eventBody.put("comm_show",this.params.getCommShow());
      }
      if(this.params.getVideoDuration() != -1){
        eventBody.put("video_duration",this.params.getVideoDuration());
      }
      if(!TextUtils.isEmpty(this.params.getFrom())){
        eventBody.put("from",this.params.getFrom());
      }

      if(!TextUtils.isEmpty(this.params.getStartFrom())){
        eventBody.put("start_from",this.params.getStartFrom());
      }

      if(!TextUtils.isEmpty(this.params.getAuMessageId())){
        eventBody.put("au_message_id",this.params.getAuMessageId());
      }

      if (this.params.getAuDuration() != -1.0d) {
        eventBody.put("au_duration", this.params.getAuDuration());
      }

      if(this.params.getAuPlayDuration() != -1.0d){
        eventBody.put("au_play_duration",this.params.getAuPlayDuration());
      }

      if(this.params.getAudioAuthorId() != -1){
        eventBody.put("audio_author_id",this.params.getAudioAuthorId());
      }

      if(!TextUtils.isEmpty(this.params.getMessageId())){
        eventBody.put("message_id",this.params.getMessageId());
      }

      if(!TextUtils.isEmpty(this.params.getPlayListId())){
        eventBody.put("play_list_id",this.params.getPlayListId());
      }

      if(this.params.getAudioCnts() != -1){
        eventBody.put("audio_cnts",this.params.getAudioCnts());
      }

      if(!TextUtils.isEmpty(this.params.getTab())){
        eventBody.put("tab",this.params.getTab());
      }

      if (!TextUtils.isEmpty(this.params.getCityName())) {
        eventBody.put("city_name",this.params.getCityName());
      }

      if(!TextUtils.isEmpty(this.params.getExtra())){
        eventBody.put("extra",this.params.getExtra());
      }

      if(this.params.isUserLogin() != -1){
        // The int flag becomes a boolean: 1 gives true and 0 gives false.
        eventBody.put("is_user_login",this.params.isUserLogin()== 1);
      }

      if(this.params.getOnline() != -1){
        eventBody.put("online",this.params.getOnline());
      }

      // The time is in whole seconds, truncated; 12345 ms gives 12.
      eventBody.put("time", System.currentTimeMillis() / 1000);

      // This put is unconditional. With a null value, org.json's put removes the key, so to_uid
      // appears only when set.
      eventBody.put("to_uid", this.params.getToUid());

      // Only the first map of the varargs is used. Its entries are written last, so a key such as
      // source or online supplied here replaces the value from params.
      if (extra != null && extra.length > 0) {
        Map<String, Object> map = extra[0];

        for (String key : map.keySet()) {
          eventBody.put(key, map.get(key));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getEventType() {
    // Returns null when params is null; otherwise it returns the current event type in params.
    return params != null ? params.getEventType() : null;
  }

  @Override
  public JSONObject getEventBody() {
    return eventBody;
  }

  public static class Builder {

    /**
     * build hands this LogParams object itself to the event, so later calls on the same builder
     * also change getEventType of events it has already built. The extras are copied into the body
     * at construction, so later extra calls do not change an event that was already built.
     */
    LogParams params = new LogParams();
    Map<String, Object> extras = new HashMap<>();

    public Builder eventType(String eventType) {
      params.setEventType(eventType);

      return this;
    }

    public Builder source(String source) {
      params.setSource(source);
      return this;
    }

    /**
     * A repeated key keeps only the last value put.
     */
    public Builder extra(String key, Object value) {
      extras.put(key, value);
      return this;

    }

    public Builder extras(Map<String, Object> extras) {
      // A null or empty map is ignored. Otherwise its entries replace any existing extras with the
      // same keys.
      if (extras != null && extras.size() > 0) {
        this.extras.putAll(extras);
      }
      return this;
    }

    public VideoLogEvent build() {
      // Passes a null feed item, so no video keys are written, and passes the extras map as the
      // single varargs element.
      return new VideoLogEvent(this.params, null, extras);
    }
  }
}
