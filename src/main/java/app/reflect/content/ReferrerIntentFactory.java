/*
 * Builds the hidden ReferrerIntent through its (Intent, String) constructor. The args array must
 * hold an Intent and then a String, in that order.
 */
package app.reflect.content;

import android.content.Intent;

import reflect.ReflectionHelper;

public final class ReferrerIntentFactory {

    public static Intent newReferrerIntent(Object[] args) {
        return (Intent) ReflectionHelper.newInstanceWithArgs("com.android.internal.content.ReferrerIntent",
                new Class[] {Intent.class, String.class}, args);
    }

}
