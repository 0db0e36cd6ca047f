package support;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on Android the system class loader that a Resources built with the plain constructor uses holds
 * the framework's drawables; under Robolectric they live in the sandbox's loader.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String name) throws Exception {
        return Class.forName(name, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class).getDeclaredConstructor().newInstance();
    }
}
