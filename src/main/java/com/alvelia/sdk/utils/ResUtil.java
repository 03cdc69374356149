/*
 * Looks up resource IDs by name at run time in the calling context's own package, with one method
 * for each of the types id, anim, color, dimen, drawable, layout, string and style. Each method
 * makes the same getIdentifier call and changes only the type string. Each returns 0 when no
 * resource has that name and type.
 */
package com.alvelia.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtil {

    public static int getId(Context context, String name) {
        Resources resources = context.getResources();
        // Using getPackageName instead of a fixed package means names are resolved in whichever
        // app hosts this code.
        String packageName = context.getPackageName();
        // A name such as "btn_ok" gives 0 if it exists only under another type, so callers need to
        // check for 0 before using the result.
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getAnimId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "anim", packageName);
    }

    public static int getColorId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "color", packageName);
    }

    public static int getDimenId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "dimen", packageName);
    }

    public static int getDrawableId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public static int getLayoutId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getStringId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "string", packageName);
    }

    public static int getStyleId(Context context, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, "style", packageName);
    }
}
