// Stand-in for simple-fb's OnErrorListener (simple-fb is not served by a registry).
package com.sromku.simple.fb.listeners;

public interface OnErrorListener {

    void onException(Throwable throwable);

    void onFail(String reason);
}
