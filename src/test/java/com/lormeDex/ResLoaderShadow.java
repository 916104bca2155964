/*
 * A Robolectric shadow of DrawableInflater whose constructor ignores the class loader it is given
 * and passes the loader that loaded DrawableInflater itself.
 */
package com.lormeDex;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The admin activities wrap their Resources in com.global.Res, built with the constructor that takes the system class
 * loader; on a phone that loader has the framework classes, under Robolectric it has not (framework drawables named by
 * class, as the progress spinners are, then fail). This gives the drawable inflater the framework's loader as a phone does.
 * Use with @Config(shadows = ResLoaderShadow.class).
 */
@Implements(DrawableInflater.class)
public class ResLoaderShadow {

    /**
     * Robolectric fills this with the instance under construction, so the real constructor can be
     * run on it.
     */
    @RealObject
    private DrawableInflater real;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // The same Resources is passed on, so the class loader is the only difference from a
        // normal construction.
        Shadow.invokeConstructor(DrawableInflater.class, real, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
