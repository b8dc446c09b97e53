/*
 * Holds the activity state number the server returns, plus a nested name and content pair
 * describing a campaign.
 */
package com.lorvidor.lazymelon.user.growth.response;

public class ActivityState {

	private int state;

	public int getState() {
		return state;
	}

	public static class CampaignInfo {
		private String name;
		private String content;

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}
	}
}
