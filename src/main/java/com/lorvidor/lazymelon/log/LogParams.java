/*
 * Mutable set of optional fields for one log event, which VideoLogEvent reads while building its
 * JSON body. Numbers start at -1 and strings at null. VideoLogEvent treats -1, null and empty as
 * "not set" and omits those keys, so a field left at its default never reaches the body. Some
 * fields are public and can be assigned directly instead of through a setter.
 */
package com.lorvidor.lazymelon.log;

import android.support.annotation.NonNull;

public class LogParams {

  /**
   * Null until setEventType is called; VideoLogEvent reports it as its event type.
   */
  private String eventType;
  /**
   * Stays null until setSource is called; VideoLogEvent skips the source key when it is null or
   * empty.
   */
  private String source = null;
  /**
   * 所在频道中的位置
   */
  public int position = -1;
  private String unusedText = null;
  private long unusedLong = -1;
  private long unusedLongB = -1;
  private int unusedIntA = -1;
  private int unusedIntB = -1;
  private int unusedIntC = -1;
  private long unusedLongC = -1;
  private String audioMd5;
  private String audioSize;
  private String toUid;
  private long audioAuthorId = -1;
  private int commCnts = -1;
  /**
   * The double fields are compared with exactly -1.0, so any other value, including 0.0, is
   * written to the body.
   */
  private double duration = -1;
  private double auDuration = -1;
  private double playCnts = -1;
  private String style;
  private int playEndPoint = -1;
  private int sessionAppearCount = -1;
  /**
   * Written to the body as is_guid whenever it is not -1.
   */
  private int isGuid = -1;
  private int commShow = -1;
  private int videoDuration = -1;

  /**
   * VideoLogEvent turns this into a boolean: 1 gives true, any other value except -1 gives false,
   * and -1 omits the key.
   */
  public int isUserLogin = -1;
  private String cityName;
  private String from;
  private String startFrom;
  private String auMessageId;
  private double auPlayDuration = -1;

  private String messageId;
  private String playListId;
  private String tab;
  private String extra;
  private int audioCnts = -1;

  /**
   * Public and written as online whenever it is not -1.
   */
  public int online = -1;

  private String ab;

  public void setEventType(@NonNull String eventType) {
    this.eventType = eventType;
  }

  @NonNull
  public String getEventType() {
    return eventType;
  }

  public void setSource(@NonNull String source) {
    this.source = source;
  }

  @NonNull
  public String getSource() {
    return source;
  }

  public void setAuMessageId(String auMessageId) {
    this.auMessageId = auMessageId;
  }

  public String getAuMessageId() {
    return auMessageId;
  }

  public void setAb(String ab) {
    this.ab = ab;
  }

  public String getAb() {
    return ab;
  }

  public long getAudioAuthorId(){
    return audioAuthorId;
  }

  public int getCommCnts(){
    return commCnts;
  }

  public void setExtra(String extra){
    this.extra = extra;
  }

  public double getDuration(){
    return duration;
  }

  public void setCityName(String cityName){
    this.cityName = cityName;
  }

  public double getAuDuration() {
    return auDuration;
  }

  public double getAuPlayDuration(){
    return auPlayDuration;
  }

  public double getPlayCnts(){
    return playCnts;
  }

  public String getStyle(){
    return style;
  }

  public int getPlayEndPoint(){
    return playEndPoint;
  }

  public int getSessionAppearCount(){
    return sessionAppearCount;
  }

  public int getIsGuid() {
    return isGuid;
  }

  public void setIsGuid(int isGuid) {
    this.isGuid = isGuid;
  }

  public int getCommShow(){
    return commShow;
  }

  public int getVideoDuration(){
    return videoDuration;
  }

  public void setFrom(String from){
    this.from = from;
  }

  public String getFrom(){
    return from;
  }

  public String getStartFrom() {
    return startFrom;
  }

  public String getMessageId() {
    return messageId;
  }

  public String getPlayListId() {
    return playListId;
  }

  public int getAudioCnts() {
    return audioCnts;
  }

  public String getTab() {
    return tab;
  }

  public String getExtra(){
    return extra;
  }

  public String getAudioMd5() {
    return audioMd5;
  }

  public String getAudioSize() {
    return audioSize;
  }

  public String getCityName() {
    return cityName;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Returns the same value as getPosition; VideoLogEvent tests with getPosition and writes with
   * this method.
   */
  public int getPositionValue() {
    return position;
  }

  public int isUserLogin() {
    return isUserLogin;
  }

  public int getOnline() {
    return online;
  }

  public String getToUid() {
    return toUid;
  }

  /**
   * page and permission start null and are written only when non-empty.
   */
  private String page;
  private String permission;

  public String getPage() {
    return page;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public String getPermission() {
    return permission;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }
}
