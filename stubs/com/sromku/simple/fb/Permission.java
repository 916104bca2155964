// Stand-in for simple-fb's Permission (simple-fb is not served by a registry).
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE,
    EMAIL,
    PAGES_SHOW_LIST
}
