// Stand-in for the JiGuang one-key login SDK's auth-page event callback.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
