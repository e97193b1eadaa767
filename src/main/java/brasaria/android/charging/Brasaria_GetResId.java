/*
 * Looks up a resource id by name at runtime in the host package, returning 0 when no such resource
 * exists.
 */
package brasaria.android.charging;

import android.content.Context;

/** 按名称取资源id(计费界面随宿主应用的 R 打包) */
public class Brasaria_GetResId {
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
