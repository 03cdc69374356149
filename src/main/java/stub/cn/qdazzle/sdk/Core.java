/*
 * Loads the qdsdk_loader native library when the class is first used, then hands any non-null
 * Context to its native main entry.
 */
package stub.cn.qdazzle.sdk;

import android.content.Context;
import android.util.Log;

public class Core
{
    private static String TAG = Core.class.getName();
    
    static
    {
        System.loadLibrary("qdsdk_loader");
    }

    public static void init(Context context)
    {
        if (null != context)
        {
            main(context);
            Log.d(TAG, "[getClassLoader] => " + context.getClassLoader());
        }
    }

    public static native void main(Context context);
}
