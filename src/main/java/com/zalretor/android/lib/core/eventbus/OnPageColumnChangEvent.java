package com.zalretor.android.lib.core.eventbus;

import android.os.Bundle;

/**
 * Posted on the EventBus when the feed's page changes column, with the new column's arguments.
 */
public class OnPageColumnChangEvent {
    public final Bundle bundle;

    public OnPageColumnChangEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
