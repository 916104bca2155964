// Stand-in for simple-fb's OnLogoutListener (simple-fb is not served by a registry).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
