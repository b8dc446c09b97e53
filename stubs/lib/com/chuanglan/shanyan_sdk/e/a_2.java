// Stand-in for the Chuanglan Shanyan one-click login SDK (not served here), under the obfuscated
// names the app uses: the sign-in page's look (a_2) and its builder (a_3). The page never opens
// here (no carrier sign-in), so the builder takes the settings and keeps none.
package com.chuanglan.shanyan_sdk.e;

import android.graphics.drawable.Drawable;
import android.view.View;

public class a_2 {
    public static class a_3 {
        public a_3 a(boolean v) { return this; }
        public a_3 b(boolean v) { return this; }
        public a_3 c(boolean v) { return this; }
        public a_3 d(boolean v) { return this; }
        public a_3 e(boolean v) { return this; }
        public a_3 a(int v) { return this; }
        public a_3 b(int v) { return this; }
        public a_3 c(int v) { return this; }
        public a_3 d(int v) { return this; }
        public a_3 e(int v) { return this; }
        public a_3 f(int v) { return this; }
        public a_3 g(int v) { return this; }
        public a_3 h(int v) { return this; }
        public a_3 i(int v) { return this; }
        public a_3 j(int v) { return this; }
        public a_3 k(int v) { return this; }
        public a_3 l(int v) { return this; }
        public a_3 a(int v1, int v2) { return this; }
        public a_3 b(int v1, int v2) { return this; }
        public a_3 a(int v1, int v2, int v3, int v4) { return this; }
        public a_3 a(String v) { return this; }
        public a_3 a(String name, String url) { return this; }
        public a_3 b(String name, String url) { return this; }
        public a_3 a(String v1, String v2, String v3, String v4, String v5) { return this; }
        public a_3 a(Drawable v) { return this; }
        public a_3 b(Drawable v) { return this; }
        public a_3 c(Drawable v) { return this; }
        public a_3 a(View view, boolean v1, boolean v2, View.OnClickListener listener) { return this; }

        public a_2 a() {
            return new a_2();
        }
    }
}
