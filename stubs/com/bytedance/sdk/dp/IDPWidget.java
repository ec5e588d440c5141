// Stand-in for the ByteDance content SDK's feed widget.
package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();
}
