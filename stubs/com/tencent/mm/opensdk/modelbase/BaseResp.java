// Stand-in for the WeChat OpenSDK's response base class.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public abstract int getType();
}
