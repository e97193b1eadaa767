/*
 * Stores byte streams on disk, keyed by uri, in one folder. Each entry's file is named by the MD5
 * hex of the uri plus ".che". A map from uri to file name and write time is saved to config.cfg in
 * the same folder. The folder is on external storage if it was mounted at construction, otherwise
 * under the app's files directory, and that choice holds for the object's life. streamPut hands
 * out an Output whose close makes the entry visible, and streamGet turns away missing or expired
 * entries.
 */
package com.ixrivan.cache;

import android.os.Environment;
import android.util.Log;

import com.ixrivan.comm.ENV;
import com.ixrivan.io.Input;
import com.ixrivan.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class FileCache
{
	/**
	 * Per-entry record: the on-disk file name and the time, in milliseconds, when the entry was
	 * stored or first seen.
	 */
	private static class CacheInfo
	{
		public String fileName;
		public long time;

		public CacheInfo(String fileName, long time)
		{
			this.fileName = fileName;
			this.time = time;
		}
	}

	private static final int CONTEXT_CACHE_SIZE = 32;
	private boolean sdcard;
	private File cacheFolderPathFile;
	private String cacheFolderPath;
	/**
	 * Entry count at which streamPut evicts before adding.
	 */
	private int maxSize;
	private File configFile;
	private HashMap<String, CacheInfo> cacheInfos;

	private File getFile(String fileName)
	{
		return sdcard ? ENV.getSDCardFile(fileName) : ENV.getContextFile(fileName);
	}

	private String makeFileName(String uri)
	{
		return ENV.md5(uri.getBytes()) + ".che";
	}

	public FileCache(String cacheFolderPath, int maxSize)
	{
		this.maxSize = maxSize;
		// A missing trailing slash is added, so "cache" becomes "cache/" and later names can be
		// appended directly.
		this.cacheFolderPath = !cacheFolderPath.endsWith("/") ? cacheFolderPath + '/' : cacheFolderPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(getClass().getSimpleName(), "cache from sdcard");
			sdcard = true;
		} else
		{
			Log.e(getClass().getSimpleName(), "cache from context");
			sdcard = false;
		}
		cacheFolderPathFile = getFile(this.cacheFolderPath);
		configFile = getFile(this.cacheFolderPath + "config.cfg");
		cacheInfos = new HashMap<String, FileCache.CacheInfo>();
		// A new folder gets an empty config written at once, with a count of 0. An existing folder
		// has its config loaded instead.
		if (!cacheFolderPathFile.exists())
		{
			cacheFolderPathFile.mkdirs();
			writeCacheInfo();
		} else
		{
			readCacheInfo();
		}
	}

	/**
	 * Reads an int count, then for each entry the key, the file name and a long time, in the same
	 * order writeCacheInfo writes them. Any failure is only logged, leaving the map with whatever
	 * entries were read before it.
	 */
	private void readCacheInfo()
	{
		try
		{
			cacheInfos.clear();
			FileInputStream fis = new FileInputStream(configFile);
			Input in = new Input(fis);
			int size = in.readInt();
			for (int i = 0; i < size; i++)
			{
				String key = in.readUTF8();
				String fileName = in.readUTF8();
				long time = in.readLong();
				cacheInfos.put(key, new CacheInfo(fileName, time));
			}
			in.close();
		} catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), e.toString());
		}
	}

	/**
	 * Rewrites the whole config from the map on every call. The entry order follows the HashMap
	 * iteration.
	 */
	private void writeCacheInfo()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(configFile);
			Output out = new Output(fos);
			out.writeInt(cacheInfos.size());
			Set<Entry<String, CacheInfo>> set = cacheInfos.entrySet();
			Iterator<Entry<String, CacheInfo>> iterator = set.iterator();
			while (iterator.hasNext())
			{
				Entry<String, CacheInfo> entry = iterator.next();
				out.writeUTF8(entry.getKey());
				CacheInfo ci = entry.getValue();
				out.writeUTF8(ci.fileName);
				out.writeLong(ci.time);
			}
			out.flush();
			out.close();
		} catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), e.toString());
		}
	}

	/**
	 * deleteFile removes the files, config.cfg among them, but keeps directories. The config is
	 * written again only by the next put, or by a get of an entry without info.
	 */
	public void clear()
	{
		cacheInfos.clear();
		ENV.deleteFile(cacheFolderPathFile);
		cacheFolderPathFile.mkdirs();
	}

	/**
	 * Checks only that the file exists; the map and expiry are not consulted.
	 */
	public boolean containsKey(String uri)
	{
		String fileName = makeFileName(uri);
		File file = getFile(cacheFolderPath + fileName);
		return file.exists();
	}

	public synchronized Output streamPut(final String uri) throws IOException
	{
		// The first key in iteration order and every third one after it are dropped. With 128
		// entries that is indices 0, 3, …, 126, or 43 entries. The order is the HashMap's, not the
		// age of the entries.
		if (cacheInfos.size() >= maxSize)
		{
			// evict every third entry to make room
			Iterator<String> iterator = cacheInfos.keySet().iterator();
			int i = 0;
			while (iterator.hasNext())
			{
				String k = iterator.next();
				if (i % 3 == 0)
				{
					String fileName = cacheInfos.get(k).fileName;
					File file = getFile(cacheFolderPath + fileName);
					file.delete();
					iterator.remove();
				}
				i++;
			}
		}
		final String fileName = makeFileName(uri);
		final File file = getFile(cacheFolderPath + fileName);
		// written beside the entry and put in its place on close, so that a reader of the same uri
		// meanwhile finds no entry, never a part of one
		final File part = File.createTempFile(fileName, ".part", file.getParentFile());
		// The entry becomes visible only when this Output is closed. Until then the write goes to
		// the temp file.
		return new Output(new FileOutputStream(part))
		{
			@Override
			public void close() throws IOException
			{
				super.close();
				synchronized (FileCache.this)
				{
					if (part.exists())
					{
						// the info before the file, so that a reader who finds the file also finds its info
						cacheInfos.put(uri, new CacheInfo(fileName, System.currentTimeMillis()));
						part.renameTo(file);
						// Saved after the rename, so the config on disk lists the entry that now
						// exists.
						writeCacheInfo();
					}
				}
			}
		};
	}

	private boolean isExpire(long cacheTime, CacheInfo ci)
	{
		return System.currentTimeMillis() - cacheTime >= ci.time;
	}

	public boolean isExpire(String uri, long cacheTime)
	{
		CacheInfo ci = cacheInfos.get(uri);
		// an entry without info is taken as new, as streamGet does
		return ci != null && isExpire(cacheTime, ci);
	}

	/**
	 * Four outcomes. A missing file throws. A file with no info is adopted and opened. An entry
	 * past isExpire throws. Otherwise the file is opened. The caller owns the returned Input and
	 * must close it.
	 */
	public synchronized Input streamGet(String uri, long cacheTime) throws IOException
	{
		String fileName = makeFileName(uri);
		File file = getFile(cacheFolderPath + fileName);
		CacheInfo ci = cacheInfos.get(uri);
		Input input;
		if (!file.exists())
		{

			throw new IOException("file not exists:" + file.getPath());
		} else if (ci == null)
		{
			// The adopted file is stamped with the current time and saved, so from now on it
			// counts as freshly stored.
			cacheInfos.put(uri, new CacheInfo(fileName, System.currentTimeMillis()));
			writeCacheInfo();
			input = new Input(new FileInputStream(file));
		} else if (isExpire(cacheTime, ci))
		{
			throw new IOException("cache timeout:" + file.getPath());
		} else
		{
			input = new Input(new FileInputStream(file));
		}
		return input;
	}
}
