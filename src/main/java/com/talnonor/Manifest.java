/*
 * Exposes the app's custom permission names as string constants.
 */
package com.talnonor;

public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application id, so the permission stays app-specific.
     */
    public static final String C2D_MESSAGE="com.talnonor.pt390577.permission.C2D_MESSAGE";
  }
}
