/*
 * Contract for a fragment to handle the back key, returning a boolean.
 */
package com.evsanix.xclxx.view.custom;

//fragment按下返回键
public interface FramentOnBackPressed {

    boolean onBackPressed();
}
