/*
 * Startup pop step whose onShow only posts a StartupTipEvent on the default EventBus and does not
 * call showNext itself.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import com.lorvidor.lazymelon.uikit.event.StartupTipEvent;
import com.lorvidor.lazymelon.uikit.startup.StartupPopBase;

import org.greenrobot.eventbus.EventBus;

public class FlowerEventTip extends StartupPopBase {

	@Override
	protected void onShow() {
		EventBus.getDefault().post(new StartupTipEvent());
	}
}
