// Stand-in for the AppFontChanger library (in.myinnos.customfontlibrary): replaces a Typeface field, only what the app calls.
package in.myinnos.customfontlibrary;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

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
            field.set(null, font);
        } catch (Exception e) {
            // swallowed, as the library does
        }
    }
}
