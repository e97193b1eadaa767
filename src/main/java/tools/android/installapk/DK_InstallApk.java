/*
 * Copies a bundled asset to the root of external storage and then asks the system installer to
 * open that copy. WriteAPKToSDCard returns the written File or null, and InstallApkForTip expects
 * the non-null File it returned.
 */
package tools.android.installapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import tools.android.logs.Logs;

/** 把 assets 中的安装包写到SD卡并打开安装界面 */
public class DK_InstallApk
{
	private Context dk_context;

	public DK_InstallApk(Context context)
	{
		dk_context = context;
	}

	/** 复制 assets 中的 apkname 到SD卡根目录, 失败(无SD卡或无此文件)时返回 null */
	public File WriteAPKToSDCard(String apkname)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory(), apkname);
		try
		{
			InputStream in = dk_context.getAssets().open(apkname);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// Copies in blocks of 4 KB until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file;
		}
		catch (Exception e)
		{
			Logs.i("info", "WriteAPKToSDCard is fail, e == " + e);
			// Deleting removes a partly written copy so that no truncated package is left behind.
			file.delete();
			return null;
		}
	}

	/** 打开系统安装界面 */
	public void InstallApkForTip(File apkfile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the stored context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		dk_context.startActivity(intent);
	}
}
