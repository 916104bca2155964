/*
 * Single-method callback that reports success or failure as a boolean.
 */
package com.global;

public interface OnResultListener {
    public void handle(boolean success);
}
