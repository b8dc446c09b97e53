package com.zalretor.square.ui.adapter.controller;

/**
 * 研究一下封面的状态，播放的状态，loading的状态，其他信息的状态
 */

public enum VideoState {
    // Default state
    Unknown,
    /**
     * 封面的状态
     * 开始播放开始前的租赁，用视屏真实的url去播放的时候
     */
    Starting,
    /**
     * mp生成，已经setDataSourceISetDataSourceI
     */
    Started,
    /**
     * 首帧loading
     */
    Prepared,
    /**
     * In VideoCell, Playing, Paused and Resuming hide the cover, and Prepared shows the loading
     * icon.
     */
    Playing,
    /**
     * 用户行为
     */
    Paused,
    /**
     * 回复loading状态
     */
    Resuming,
    /**
     * 因为网络原因,或者系统
     * 进入stop状态
     */
    Stopped,
    /**
     * 播放故障，也代表停止状态
     */
    Error
}
