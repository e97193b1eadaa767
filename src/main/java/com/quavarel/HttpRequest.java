package com.quavarel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest extends Thread {
	private int httpID = 0;
	private String url;
	private byte[] data;
	private int timeout;
	
	public HttpRequest(int httpID, String url, byte[] data, int timeout, boolean throughWap)
	{
		this.httpID = httpID;
		this.url = url;
		this.data = data;
		this.timeout = timeout;
	}
	
	public void run()
	{
		// POST only when there is a non-empty body; otherwise GET.
		boolean isPost = data != null && data.length > 0;
		HttpURLConnection urlConn = null;
		try
		{
			URL url = new URL(this.url);
			if(url != null)
			{
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setConnectTimeout(timeout);
				urlConn.setReadTimeout(timeout);
				if(isPost) urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestMethod(isPost?"POST":"GET");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.setRequestProperty("Content-Type", "text/plain");
				urlConn.setRequestProperty("Accept", "*/*");
				urlConn.setRequestProperty("User-Agent", "Generic/1.0 (Android)");
				urlConn.setRequestProperty("Connection", "Close");
				urlConn.setRequestProperty("Accept-Charset", "utf-8");
				urlConn.connect();
				
				// Event 0 is sent after connect and before any body is written, so a later event 2
				// may follow it.
				Http.SendHttpEvent(this.httpID, 0, null);
				
				if(isPost)
				{
					OutputStream os = urlConn.getOutputStream();
					os.write(data);
					os.flush();
					os.close();
				}
				
				int responseCode = urlConn.getResponseCode();
				// Only 200 counts as success. Any other status reports event 2 with no data.
				if(HttpURLConnection.HTTP_OK == responseCode)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream is = urlConn.getInputStream();
					byte[] buffer = new byte[1024];
					int rc = is.read(buffer);
					// read returns -1 at end of stream, which ends the loop.
					while(rc > 0)
					{
						baos.write(buffer, 0, rc);
						rc = is.read(buffer);
					}
					is.close();
					urlConn.disconnect();	
					Http.SendHttpEvent(httpID, 1, baos.toByteArray());
				}
				else
				{
					urlConn.disconnect();
					Http.SendHttpEvent(this.httpID, 2, null);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, including a malformed URL or a timeout, reports event 2.
			if(urlConn != null) urlConn.disconnect();
			Http.SendHttpEvent(this.httpID, 2, null);
		}
	}
}
