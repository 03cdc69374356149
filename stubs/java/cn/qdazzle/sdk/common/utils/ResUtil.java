/* Stand-in for the channel SDK's resource lookup (see cn.qdazzle.sdk.QdSdkManager): ids by name in the app's package. */
package cn.qdazzle.sdk.common.utils;

import android.content.Context;

public class ResUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(Context context, String resName) { return get(context, resName, "anim"); }

    public static int getAttrId(Context context, String resName) { return get(context, resName, "attr"); }

    public static int getColorId(Context context, String resName) { return get(context, resName, "color"); }

    public static int getDimenId(Context context, String resName) { return get(context, resName, "dimen"); }

    public static int getDrawableId(Context context, String resName) { return get(context, resName, "drawable"); }

    public static int getId(Context context, String resName) { return get(context, resName, "id"); }

    public static int getLayoutId(Context context, String resName) { return get(context, resName, "layout"); }

    public static int getStringId(Context context, String resName) { return get(context, resName, "string"); }

    public static int getStyleId(Context context, String resName) { return get(context, resName, "style"); }
}
