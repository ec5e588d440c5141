// Stand-in for the ByteDance content SDK's feed item data.
package com.bytedance.sdk.dp;

public interface IDPNativeData {
}
