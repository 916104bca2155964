/*
 * Callback for components that take over a back press through doBack.
 */
package com.global;

public interface OnBackPressedListener {
    void doBack();
}
