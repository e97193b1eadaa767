/*
 * Polls a push endpoint in the background and shows each push as a notification. A Timer fires
 * PollTask at once and then every hour. PollTask only posts message 1 to mHandler, which runs
 * pollPush on the pollThread looper, so network work stays off the main thread. pollPush checks
 * connectivity, fetchPush builds the query with initUrl and downloads the body, and parse filters
 * it. GetShowTitle pulls out the text, and showData posts a notification that opens GameActivity
 * with the raw JSON. Channel id, user id and password are cached in static fields and loaded on
 * first use. onDestroy stops the timer and the thread.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quavarel.Stoneage.GameActivity;
import com.quavarel.Stoneage0.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MyService extends Service
{

	/**
	 * Returns null, so the service cannot be bound and runs only through startService, as
	 * MyReceiver does.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private boolean isDead;

	public static MyService msInstance;
	/**
	 * Poll period in milliseconds: 60 * 60 * 1000 = 3,600,000, which is one hour.
	 */
	private final int POLL_PERIOD = 60 * 60 * 1000;
	/**
	 * An empty string means the value is not known yet. initUrl fills these three fields on first
	 * use and reuses them on later polls.
	 */
	public static String userId = "";
	public static String password = "";
	public static String chanId = "";
	int time = 0;
	private Timer timer;

	@Override
	public void onCreate()
	{
		// Set before the first poll so that pollPush can pass it to isNetOpen as the Context.
		msInstance = this;
		// The initial delay of 1 ms makes the first poll almost immediate. Fixed-rate scheduling
		// then repeats it every POLL_PERIOD.
		timer = new Timer();
		// 每小时拉取一次推送
		timer.scheduleAtFixedRate(new PollTask(), 1, POLL_PERIOD);
		super.onCreate();
	}

	// 新建一个类继承自TimerTask
	private class PollTask extends TimerTask
	{

		@Override
		public void run()
		{
			// Runs on the Timer thread and only hands off message 1. The request itself runs on
			// pollThread, so a slow request makes later polls queue up rather than overlap.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	};

	// 拉取在后台线程上进行: 主线程上的网络请求会抛出异常
	final HandlerThread pollThread = new HandlerThread("MyService");
	{
		// Instance initializers run in textual order, so the thread is started here before
		// mHandler's initializer calls getLooper. getLooper returns null for a thread that was
		// never started.
		pollThread.start();
	}

	private Handler mHandler = new Handler(pollThread.getLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Message 1 is the only code PollTask sends, and any other code is ignored.
				case 1:
					pollPush();
					break;
				default:
					break;
			}
		}
	};

	public void fetchPush()
	{
		try
		{
			// The URL is rebuilt on each poll because the query carries the cached ids and the
			// installed version name.
			String wholeUrl = initUrl(url);
			Log.e("sendUrl", url);
			http = (HttpURLConnection) new URL(wholeUrl).openConnection();
			http.setRequestMethod("GET");
			http.setUseCaches(false);
			http.setInstanceFollowRedirects(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.connect();

			int retCode = http.getResponseCode();
			// Only a 200 response is read. Any other code just closes the connection, and an
			// IOException is printed, ending this poll until the next timer tick.
			if (HttpURLConnection.HTTP_OK == retCode)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = http.getInputStream();
				int ch = 0;
				// Copies the body one byte at a time until read returns -1 at the end of the
				// stream.
				while ((ch = is.read()) != -1)
				{
					bos.write(ch);
				}
				byte[] data = bos.toByteArray();
				if (data != null)
				{
					parse(data);
				}
				bos.close();
				is.close();
			}

			http.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on both paths, so the connection is released even when the request throws.
			if (http != null)
			{
				http.disconnect();
			}
		}
	}

	String url = "http://203.0.113.10:8080/stoneageapi/GetPush";
	HttpURLConnection http;

	public void pollPush()
	{
		// No request is made while there is no available active network. The next attempt comes
		// with the next hourly tick.
		if (isNetOpen(msInstance))
		{
			fetchPush();
		}

	}

	public void parse(byte[] data)
	{
		try
		{
			String str = new String(data, "UTF-8");
			// Only a body that starts exactly with {"aps" is treated as a push. Anything else is
			// only logged.
			if (str.startsWith("{\"aps\""))
			{
				String ret = GetShowTitle(str);
				// A null title means GetShowTitle found no loc-args array or could not parse the
				// body, so no notification is shown.
				if (ret != null && str.startsWith("{") && str.endsWith("}"))
				{
					showData(ret, str);
				}
			}
			Log.e("receivedJsonData:", str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Serves as both the notification id and the PendingIntent request code, and is incremented
	 * after each push. Each push therefore gets its own notification and keeps its own jsonData
	 * extra instead of replacing the previous one.
	 */
	private int notifyID = 0;

	public void showData(String text, String jsonData)
	{

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.ic_launcher, "提示", System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped. DEFAULT_ALL adds the default
		// sound, vibration and lights.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;

		Intent i = new Intent(this, GameActivity.class);
		// NEW_TASK is needed because the activity is launched from a service context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("jsonData", jsonData);
		PendingIntent pi = PendingIntent.getActivity(this, notifyID, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, getText(R.string.app_name), text, pi);
		nm.notify(notifyID, n);
		notifyID++;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDead = true;
		// Stops new ticks and then quits the looper, which drops any poll messages still queued.
		timer.cancel();
		pollThread.quit();
	}

	public static native void readPropelling(String str);

	public static native void setPushId(String str);

	/**
	 * Example: for {"aps":{"alert":{"loc-args":["A","B","C"]}}} the first field value is the aps
	 * object, its alert holds loc-args, and the result is "[A]B C". With only ["A"] the result is
	 * "[A] ", because missing items stay empty. Returns null when there is no loc-args array or
	 * parsing fails.
	 */
	public String GetShowTitle(String str)
	{
		String ret = null;
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readValue(str, JsonNode.class);
			// getElements on an object iterates its field values, so the first value is used
			// whatever its key is.
			Iterator<JsonNode> it = node.getElements();
			// 只取第一个元素
			if (it.hasNext())
			{
				JsonNode n = it.next();
				if (n != null)
				{
					JsonNode aps = n.get("alert");
					JsonNode locargs = aps.get("loc-args");
					if (locargs != null && locargs.isArray())
					{
						Iterator<JsonNode> arrayIt = locargs.getElements();
						String pvName = "";
						String temp = "";
						String temp1 = "";
						if (arrayIt.hasNext())
						{
							JsonNode item = arrayIt.next();
							pvName = item.getTextValue();
						}

						if (arrayIt.hasNext())
						{
							JsonNode item = arrayIt.next();
							temp = item.getTextValue();
						}

						if (arrayIt.hasNext())
						{
							JsonNode item = arrayIt.next();
							temp1 = item.getTextValue();
						}
						ret = "[" + pvName + "]" + temp + " " + temp1;
					}
				}
			}

		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public String initUrl(String str) throws IOException
	{
		StringBuffer sb = new StringBuffer(str);
		sb.append("?game_id=");
		// Parameters are appended in a fixed order, giving for example
		// url?game_id=sa2_single&chan_id=C&phone_type=android&client_version=V&user_id=U&user_passwd=P.
		String gameId = "sa2_single";
		sb.append(gameId);
		sb.append("&chan_id=");
		// When the game activity exists, the channel comes from its CHANNEL metadata and is saved
		// to the ch file. A later run without the activity can then read it back from that file.
		if (chanId.equals(""))
		{
			if (GameActivity.app != null)
			{
				chanId = GameActivity.app.getMetaData("CHANNEL");
				writeSaveFile("ch", chanId);
			}
			else
			{
				Log.e("GameActivity.app=null", "read save file");
				try
				{
					DataInputStream dis = getSaveFile("ch");
					if (dis != null)
					{
						// readUTF matches the writeUTF format used by writeSaveFile.
						chanId = dis.readUTF();
						dis.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		sb.append(chanId);
		sb.append("&phone_type=");
		String phoneType = "android";
		sb.append(phoneType);
		sb.append("&client_version=");
		// This fallback is used only when the package lookup fails.
		String versionName = "1.2.0";
		try
		{
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager
					.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		sb.append(versionName);
		sb.append("&user_id=");
		// Both values are reloaded if either one is empty. The setting file stores two floats and
		// two booleans before the user id and password, so any change to that layout needs the
		// same change to these reads.
		if (userId.equals("") || password.equals(""))
		{
			try
			{
				DataInputStream dis = getSaveFile("setting");
				if (dis != null)
				{
					// 跳过设置文件中账号之前的字段
					dis.readFloat();
					dis.readFloat();
					dis.readBoolean();
					dis.readBoolean();
					userId = dis.readUTF();
					password = dis.readUTF();
					dis.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Only the user id and password are URL-encoded. chanId and the other values are appended
		// as they are.
		sb.append(URLEncoder.encode(userId, "UTF-8"));
		sb.append("&user_passwd=");
		sb.append(URLEncoder.encode(password, "UTF-8"));
		return sb.toString();
	}

	public DataInputStream getSaveFile(String fileName)
	{
		DataInputStream dis = null;
		try
		{
			boolean isExist = false;
			// Checking fileList first makes a missing file return null instead of raising an
			// exception from openFileInput.
			String[] savelist = fileList();
			if (savelist != null)
			{
				for (int j = 0; j < savelist.length; j++)
				{
					if (savelist[j] != null && savelist[j].equals(fileName))
					{
						isExist = true;
						break;
					}
				}
			}
			if (isExist)
			{
				FileInputStream fis = openFileInput(fileName);
				try
				{
					// The whole file is loaded into memory and the file is closed before
					// returning, so the caller reads from a byte array. Null is returned when the
					// file is missing, empty or unreadable.
					int available = fis.available();
					if (available > 0)
					{
						byte[] read_setting_btdata = new byte[available];
						fis.read(read_setting_btdata);

						ByteArrayInputStream bais = new ByteArrayInputStream(read_setting_btdata);
						dis = new DataInputStream(bais);
					}
				}
				finally
				{
					fis.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dis;
	}

	public void writeSaveFile(String filename, String val)
	{

		try
		{
			// MODE_PRIVATE replaces any earlier contents. A null value leaves the file empty,
			// which getSaveFile then reports as null.
			FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			if (val != null)
			{
				dos.writeUTF(val);
			}

			dos.close();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean isNetOpen(Context context)
	{
		boolean isSuccess = false;
	       
        // Returns true only when an active network exists and reports itself available. A missing
        // ConnectivityManager counts as offline.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (connectivity != null)
	            {
	                NetworkInfo info = connectivity.getActiveNetworkInfo();
	                if (info != null && info.isAvailable())
	                {
	                    isSuccess = true;
	                }
	            }
	    return isSuccess;
	}
}
