/*
 * Single-method callback that delivers an asynchronous result, used here with String and Boolean.
 */
package com.evsanix.xclxx.utils;

public interface HttpCallBack<T> {
    void accept(T t);
}
