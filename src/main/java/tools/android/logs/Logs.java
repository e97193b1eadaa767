/*
 * Offers static log calls w, e, d, i and v, each tagged with a level. Each call passes its level,
 * tag and text to Append and then calls isWrite(false). Both of those have empty bodies, so no
 * call records or prints anything. The run Runnable holds the file-writing path: it encrypts the
 * buffered mBuilder text with DES through DK_CreateSecret and sKey, appends it to a per-day file
 * under external storage, and then empties the buffer.
 */
package tools.android.logs;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

import brasaria.android.charging.Brasaria_Statics;

import tools.android.secret.DK_CreateSecret;

/**
 * 日志工具类
 */
public class Logs
{

	private static final boolean isWrite = false;
	private static final boolean isShowLog = false;
	private static final String sKey = "PLACEHOLDER_KEY!";

	private static final int Maxline = 50;

	private static int Lines = 0;

	private static StringBuilder mBuilder = new StringBuilder();

	private static Runnable run = new Runnable()
	{

		@Override
		public void run()
		{
			String SDCardPath = GetSDCardPath();

			if (SDCardPath != null)
			{
				// Time.month is zero-based, hence the +1. Month and day are not zero-padded, so a
				// file name reads like Logs_<year>-3-7.
				Time t = new Time("GMT+8");
				t.setToNow();
				int year = t.year;
				int month = t.month + 1;
				int date = t.monthDay;

				String DataFilePath = SDCardPath + "/brasaria/" + Brasaria_Statics.PdId + "/" + Brasaria_Statics.CdId;

				File f = new File(DataFilePath);
				File f_data = new File(f, "Logs_" + year + "-" + month + "-" + date);

				try
				{
					if (!f.exists())
					{
						f.mkdir();
					}

					if (!f_data.exists())
					{
						f_data.createNewFile();
					}

					String data = DK_CreateSecret.EncryptByDESFromStringKey(mBuilder.toString(), sKey);

					FileOutputStream fout = new FileOutputStream(f_data, true);
					fout.write(data.getBytes());
					fout.flush();
					fout.close();
				}
				catch (Exception e)
				{
				}

				// The buffer is cleared even when writing failed, so text that could not be
				// written is discarded.
				mBuilder.delete(0, mBuilder.length());
			}
		}
	};

	public static void w(String tag, String text)
	{
		Append("W", tag, text);
		isWrite(false);
	}

	public static void e(String tag, String text)
	{
		Append("E", tag, text);
		isWrite(false);
	}

	public static void d(String tag, String text)
	{
		Append("D", tag, text);
		isWrite(false);
	}

	public static void i(String tag, String text)
	{
		Append("I", tag, text);
		isWrite(false);
	}

	public static void v(String tag, String text)
	{
		Append("V", tag, text);
		isWrite(false);
	}

	// 日志输出已关闭
	private static void Append(String level, String tag, String msg)
	{
	}

	public static void isWrite(boolean write)
	{
	}

	private static String GetSDCardPath()
	{
		// Returns the external storage root only when it is mounted, otherwise null. With null,
		// run skips writing and keeps the buffer.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String SDCardPath = null;
		if (sdCardExist)
		{
			SDCardPath = Environment.getExternalStorageDirectory().toString();// 获取跟目录
			return SDCardPath;
		}

		return null;
	}
}
