/*
 * Chooses the StatusBarStyle from RomUtils checks: MiuiStatusBar when isMiui() holds,
 * LightStatusBar when isOppo() holds, DefaultStatusBar otherwise; the first check that matches
 * wins.
 */
package com.lorvidor.lazymelon.uikit.statusbar;

import com.lorvidor.lazymelon.uikit.density.RomUtils;

public class StatusBarFactory {

    public static StatusBarStyle create() {
        if (RomUtils.isMiui()) {
            return new MiuiStatusBar();
        } else if (RomUtils.isOppo()) {
            return new LightStatusBar();
        } else {
            return new DefaultStatusBar();
        }
    }
}
