// Stand-in for youth Banner (com.youth.banner, not served here), under the obfuscated name the app
// uses for the banner's click listener: told the position of the page clicked.
package com.youth.banner.a;

public interface b {
    void OnBannerClick(int position);
}
