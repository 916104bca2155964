// Stand-in for simple-fb's OnActionListener (simple-fb is not served by a registry).
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> implements OnErrorListener {

    public void onComplete(T response) {
    }

    @Override
    public void onException(Throwable throwable) {
    }

    @Override
    public void onFail(String reason) {
    }
}
