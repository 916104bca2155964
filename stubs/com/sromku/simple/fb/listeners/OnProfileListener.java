// Stand-in for simple-fb's OnProfileListener (simple-fb is not served by a registry).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
