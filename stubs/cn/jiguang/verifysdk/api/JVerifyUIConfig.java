// Stand-in for the JiGuang one-key login SDK's auth-page look: keeps the values and custom views
// (with their finish flags and tap callbacks) it is given; no page is drawn from them.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of everything stored here, only the privacyState value and the custom views with their flags and
 * callbacks are read back, by JVerificationInterface when it opens a page; every other setter has
 * no visible effect in this stub, unlike the real SDK, which lays out the auth page from these
 * settings.
 */
public class JVerifyUIConfig {
    final Map<String, Object> values;
    final List<View> customViews;
    final List<Boolean> finishFlags;
    final List<JVerifyUIClickCallback> callbacks;

    JVerifyUIConfig(Map<String, Object> values, List<View> customViews, List<Boolean> finishFlags,
                    List<JVerifyUIClickCallback> callbacks) {
        this.values = values;
        this.customViews = customViews;
        this.finishFlags = finishFlags;
        this.callbacks = callbacks;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();
        private final List<Boolean> finishFlags = new ArrayList<>();
        private final List<JVerifyUIClickCallback> callbacks = new ArrayList<>();

        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setLogoImgPath(String v) { return set("logoImgPath", v); }
        public Builder setLogoWidth(int v) { return set("logoWidth", v); }
        public Builder setLogoHeight(int v) { return set("logoHeight", v); }
        public Builder setStatusBarTransparent(boolean v) { return set("statusBarTransparent", v); }
        public Builder setStatusBarDarkMode(boolean v) { return set("statusBarDarkMode", v); }
        public Builder setNavColor(int v) { return set("navColor", v); }
        public Builder setNavText(String v) { return set("navText", v); }
        public Builder setNavReturnImgPath(String v) { return set("navReturnImgPath", v); }
        public Builder setAuthBGImgPath(String v) { return set("authBGImgPath", v); }
        public Builder setNavReturnBtnWidth(int v) { return set("navReturnBtnWidth", v); }
        public Builder setNavReturnBtnHeight(int v) { return set("navReturnBtnHeight", v); }
        public Builder setNavReturnBtnOffsetX(int v) { return set("navReturnBtnOffsetX", v); }
        public Builder setNavReturnBtnOffsetY(int v) { return set("navReturnBtnOffsetY", v); }
        public Builder setLogBtnText(String v) { return set("logBtnText", v); }
        public Builder setLogBtnImgPath(String v) { return set("logBtnImgPath", v); }
        public Builder setLogBtnWidth(int v) { return set("logBtnWidth", v); }
        public Builder setLogBtnHeight(int v) { return set("logBtnHeight", v); }
        public Builder setLogBtnOffsetY(int v) { return set("logBtnOffsetY", v); }
        public Builder setAppPrivacyColor(int base, int link) { return set("appPrivacyColor", new int[]{base, link}); }
        public Builder setPrivacyUnderlineText(boolean v) { return set("privacyUnderlineText", v); }
        public Builder setUncheckedImgPath(String v) { return set("uncheckedImgPath", v); }
        public Builder setCheckedImgPath(String v) { return set("checkedImgPath", v); }
        public Builder setPrivacyState(boolean v) { return set("privacyState", v); }
        public Builder setPrivacyTextSize(int v) { return set("privacyTextSize", v); }
        public Builder setPrivacyCheckboxSize(int v) { return set("privacyCheckboxSize", v); }
        public Builder setPrivacyTopOffsetY(int v) { return set("privacyTopOffsetY", v); }
        public Builder setPrivacyOffsetX(int v) { return set("privacyOffsetX", v); }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) { return set("privacyNameAndUrlBeanList", v); }
        public Builder setPrivacyNavColor(int v) { return set("privacyNavColor", v); }
        public Builder setPrivacyNavTitleTextColor(int v) { return set("privacyNavTitleTextColor", v); }
        public Builder setPrivacyNavTitleTextSize(int v) { return set("privacyNavTitleTextSize", v); }
        public Builder setPrivacyNavReturnBtn(View v) { return set("privacyNavReturnBtn", v); }
        public Builder setPrivacyStatusBarColorWithNav(boolean v) { return set("privacyStatusBarColorWithNav", v); }
        public Builder setPrivacyStatusBarDarkMode(boolean v) { return set("privacyStatusBarDarkMode", v); }
        public Builder setPrivacyNavTitleTextBold(boolean v) { return set("privacyNavTitleTextBold", v); }
        public Builder setNumberColor(int v) { return set("numberColor", v); }
        public Builder setNumberSize(int v) { return set("numberSize", v); }
        public Builder setNumberTextBold(boolean v) { return set("numberTextBold", v); }
        public Builder setNumFieldOffsetY(int v) { return set("numFieldOffsetY", v); }
        public Builder setSloganTextColor(int v) { return set("sloganTextColor", v); }
        public Builder setSloganTextSize(int v) { return set("sloganTextSize", v); }
        public Builder setSloganOffsetY(int v) { return set("sloganOffsetY", v); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            finishFlags.add(finishFlag);
            callbacks.add(callback);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(new HashMap<>(values), new ArrayList<>(customViews),
                    new ArrayList<>(finishFlags), new ArrayList<>(callbacks));
        }
    }
}
