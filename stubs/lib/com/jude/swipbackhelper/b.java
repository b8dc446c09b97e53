// Stand-in for jude SwipeBackHelper (com.jude.swipbackhelper, not served here), under the
// obfuscated name some of the app's callers use for SwipeBackHelper.
package com.jude.swipbackhelper;

public class b extends SwipeBackHelper {
}
