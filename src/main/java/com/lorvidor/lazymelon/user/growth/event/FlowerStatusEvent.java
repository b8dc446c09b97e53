/*
 * Carries a display command over EventBus: a type code plus either a number or campaign details,
 * depending on which constructor built it.
 */
package com.lorvidor.lazymelon.user.growth.event;

import com.lorvidor.lazymelon.user.growth.response.ActivityState.CampaignInfo;

/**
 * 向好友拆花棒状态消息
 * 0 隐藏
 * 1 展示活动发红包入口
 * 2 展示展示开花入口
 */
public class FlowerStatusEvent {
	/**
	 * FlowerFragment handles 1, 2 and 3 and hides both of its views for any other type.
	 */
	private int type;
	private int value;
	private CampaignInfo activityInfo;

	public FlowerStatusEvent(int type) {
		this.type = type;
	}

	public FlowerStatusEvent(int type, int value) {
		this.type = type;
		this.value = value;
	}

	public FlowerStatusEvent(int type, CampaignInfo activityInfo) {
		this.type = type;
		this.activityInfo = activityInfo;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public CampaignInfo getActivityInfo() {
		return activityInfo;
	}
}
