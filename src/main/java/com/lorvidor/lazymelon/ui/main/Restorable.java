package com.lorvidor.lazymelon.ui.main;

import android.os.Bundle;

/**
 * 可以从 Bundle 恢复状态
 */
public interface Restorable {
    /**
     * Implementations reapply state that was previously written into this Bundle.
     */
    void restoreState(Bundle bundle);
}
