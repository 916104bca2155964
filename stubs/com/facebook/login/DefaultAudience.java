// Stand-in for the Facebook SDK's DefaultAudience enum (used only to configure the simple-fb stand-in).
package com.facebook.login;

public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
