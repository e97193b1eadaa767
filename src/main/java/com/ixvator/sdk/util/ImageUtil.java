/*
 * Decodes bitmaps from local file paths, falling back to the SDK bitmap named "icon", and builds
 * tiled drawables from SDK bitmaps.
 */
package com.ixvator.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.ixvator.sdk.SDK;

import java.io.File;

public class ImageUtil 
{
	//判断文件是否存在
	public static boolean exist(String path) {
		boolean bRet = false;

		// Null, empty and whitespace-only paths count as missing.
		if (null == path || "".equals(path.trim())) {
			return false;
		}

		if (null != path) {
			File borderImgFile = new File(path);
			Log.d("imageUtil", "imageUtil="+borderImgFile+"  "+borderImgFile.exists());
			bRet = borderImgFile.exists();
		}
		return bRet;
	}

	/**
	 * iconUrl is a file path; the "icon" fallback is used both when the file is missing and when
	 * it exists but does not decode.
	 */
	public static Bitmap getBitmap(Context context, String iconUrl) {
		Bitmap bitmap = null;
		if (exist(iconUrl)) {
			bitmap = BitmapFactory.decodeFile(iconUrl);
			if (bitmap == null) {
				bitmap = SDK.getBitmap(context, "icon");
			}
		}else{
			bitmap = SDK.getBitmap(context, "icon");
		}
		return bitmap;
	}
	
	public static BitmapDrawable getRepeatImage(Context context, String name)
	{
		Bitmap bm = SDK.getBitmap(context, name);
		if(bm == null)
			return null;
		
		BitmapDrawable bd = new BitmapDrawable(bm);
		
		// REPEAT on both axes tiles the bitmap across the drawable's bounds instead of stretching
		// it.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	
		bd.setDither(true);
		
		return bd;
		
	}

}
