/*
 * Exposes lookups of resource ids by name for each resource type under the stub package. Each
 * static method forwards the context and name unchanged to the same-named method of the wrapped
 * cn.qdazzle.sdk ResUtil and returns its id.
 */
package stub.cn.qdazzle.sdk.common.utils;

import android.content.Context;

/**
 * Holds no state, so any code with a Context can call these lookups; every result, including the
 * result for a name that does not exist, is exactly what the wrapped class returns.
 */
public class ResUtil
{
    public static int getAnimId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getAnimId(context, resName);
    }

    public static int getAttrId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getAttrId(context, resName);
    }

    public static int getColorId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getColorId(context, resName);
    }

    public static int getDimenId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getDimenId(context, resName);
    }

    public static int getDrawableId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getDrawableId(context, resName);
    }

    public static int getId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getId(context, resName);
    }

    public static int getLayoutId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getLayoutId(context, resName);
    }

    public static int getStringId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getStringId(context, resName);
    }

    public static int getStyleId(Context context, String resName)
    {
        return cn.qdazzle.sdk.common.utils.ResUtil.getStyleId(context, resName);
    }
}
