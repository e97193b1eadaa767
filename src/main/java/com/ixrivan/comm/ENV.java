/*
 * Static holder for app-wide objects and storage roots. init must run once, normally from
 * OtherApplication.onCreate, before the context getters, getContextFile, readAssetsFile,
 * loadAnimation or the global cache are used. The sdcard root is set when the class loads, and md5
 * works without init. FileCache builds its paths through getSDCardFile and getContextFile.
 */
package com.ixrivan.comm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrivan.cache.FileCache;
import com.ixrivan.io.Input;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class ENV
{
	public static final String ENCODING = "UTF-8";
	private static String ROOT_CONTEXT;
	private static final String ROOT_SDCARD;
	private static String ROOT_CACHE;
	static
	{
		// Computed once at class load, so the external storage path is fixed for the process.
		ROOT_SDCARD = Environment.getExternalStorageDirectory().getPath() + '/';
	}
	private static Context context;
	private static LayoutInflater layoutInflater;
	private static FileCache golbalFileCache;
	private static Resources res;

	private ENV()
	{

	}

	public static void init(Context _context)
	{
		context = _context;
		// ROOT_CONTEXT must be set before the cache is built below, because FileCache resolves its
		// folder through getContextFile when storage is unmounted.
		ROOT_CONTEXT = context.getFilesDir().getPath() + '/';
		ROOT_CACHE = "otheri/" + context.getPackageName() + "/";
		// The global cache lives under "otheri/<package name>/cache/" and holds at most 128
		// entries before eviction.
		golbalFileCache = new FileCache(ROOT_CACHE + "cache/", 128);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();
	}

	public static Context getContext()
	{
		return context;
	}

	public static String getRootContext()
	{
		return ROOT_CONTEXT;
	}

	public static String getRootCache()
	{
		return ROOT_CACHE;
	}

	public static LayoutInflater getLayoutInflater()
	{
		return layoutInflater;
	}

	public static FileCache getGolbalFileCache()
	{
		return golbalFileCache;
	}

	public static File getSDCardFile(String fileName)
	{
		return new File(ROOT_SDCARD + fileName);
	}

	public static File getContextFile(String fileName)
	{
		return new File(ROOT_CONTEXT + fileName);
	}

	/**
	 * Checks the mount state on each call. FileCache, by contrast, decides once when it is built.
	 */
	public static File getUsableFile(String fileName)
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? getSDCardFile(fileName) : getContextFile(fileName);
	}

	public static Resources getResources()
	{
		return res;
	}

	/**
	 * Recursively removes files but leaves every directory, the given one included. A path that
	 * does not exist is ignored.
	 */
	public static void deleteFile(File file)
	{
		if (file.exists())
		{
			if (file.isDirectory())
			{
				File[] files = file.listFiles();
				if (files != null)
				{
					for (File f : files)
					{
						deleteFile(f);
					}
				}
			} else
			{
				file.delete();
			}
		}
	}

	public static Input readAssetsFile(String fileName) throws IOException
	{
		return new Input(context.getAssets().open(fileName));
	}

	public static Animation loadAnimation(int resId)
	{
		return AnimationUtils.loadAnimation(context, resId);
	}

	/**
	 * Created lazily on the first md5 call and then shared by all callers.
	 */
	private static MessageDigest md5;
	public static String md5(byte[] data){
	    if(md5 == null){
    	    try
    		{
    			md5 = MessageDigest.getInstance("MD5");
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    		}
	    }
	    // digest also resets the instance, so the next call starts fresh.
	    byte[] md5Data = md5.digest(data);
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte aMd5Data : md5Data) {
            // Pads each byte to two hex digits: 0x0A gives "a", which becomes "0a". The 16-byte
            // digest therefore always yields 32 characters.
            if (Integer.toHexString(0xFF & aMd5Data).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & aMd5Data));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & aMd5Data));
            }
        }
        return md5StrBuff.toString();
	}
}
