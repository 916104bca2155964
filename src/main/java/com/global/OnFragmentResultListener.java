/*
 * Callback that receives a response code and an untyped payload.
 */
package com.global;

public interface OnFragmentResultListener {
    void resultFromActivity(int responseCode, Object addObject);
}
