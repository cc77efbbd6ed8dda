package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.h;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd (the code's obfuscated formats.d;
 * d.a_2.a(d) is OnAppInstallAdLoadedListener.onAppInstallAdLoaded). Its getters have no full
 * form in the code and keep the names it calls: b() headline, d() body, f() call to action,
 * e() icon, g() star rating, h() store, i() price, j() video controller. The stand-in loader
 * never makes one.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence b();

    public abstract CharSequence d();

    public abstract NativeAd.Image e();

    public abstract CharSequence f();

    public abstract Double g();

    public abstract CharSequence h();

    public abstract CharSequence i();

    public abstract h j();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
