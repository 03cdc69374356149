/*
 * Resolves resource IDs by name at runtime, in the running app's package, instead of through a
 * compiled R class. Each typed getter only supplies its resource type to getResId.
 */
package com.zenberix;

import android.content.Context;

public class IkkAssets {


	public static int getAnimId(Context context, String id) {
		return getResId(context, "anim", id);
	}

	public static int getColorId(Context context, String id) {
		return getResId(context, "color", id);
	}

	public static int getDrawableId(Context context, String id) {
		return getResId(context, "drawable", id);
	}

	public static int getID(Context context, String id) {
		return getResId(context, "id", id);
	}

	public static int getLayoutId(Context context, String id) {
		return getResId(context, "layout", id);
	}

	// 按类型和名称在当前包内查找资源ID，找不到或出错时返回0
	public static int getResId(Context context, String type, String name) {
		int result = 0;
		try {
			// Searches only the package of the given context, so names must exist in the running
			// app's resources.
			result = context.getResources().getIdentifier(name, type,
					context.getPackageName());
		} catch (Exception e) {
		}

		return result;
	}

	public static int getStringId(Context context, String id) {
		return getResId(context, "string", id);
	}

	public static int getStyleId(Context context, String id) {
		return getResId(context, "style", id);
	}

}
