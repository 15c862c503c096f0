// Stand-in for the AppFontChanger library (in.myinnos.customfontlibrary): replaces a Typeface field, only what the app calls.
package in.myinnos.customfontlibrary;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class TypefaceUtil {

    private TypefaceUtil() {
    }

    /**
     * Replaces the static Typeface field named fieldName (e.g. "SANS_SERIF") with the font from
     * the asset; any failure (no such field, no such asset) leaves the fonts as they were.
     */
    public static void overrideFont(Context context, String fieldName, String fontAssetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            try {
                field.set(null, font);
            } catch (IllegalAccessException finalOnJvm) {
                // Android lets reflection set the static final field; a desktop JVM (Robolectric)
                // does not, so the same write is done through sun.misc.Unsafe there.
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
                long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
                Method put = unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
                put.invoke(unsafe, base, offset, font);
            }
        } catch (Exception e) {
            // swallowed, as the library does
        }
    }
}
