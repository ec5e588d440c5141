// Stand-in for the Baidu Mobads SDK's landing-page font sizes.
package com.baidu.mobads.sdk.api;

public enum CpuLpFontSize {
    REGULAR
}
