package brasaria.android.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brasaria.android.charging.Brasaria_Statics;

import tools.android.logs.Logs;

public class Brasaria_ClientProxy_Dk {

	public Hashtable<String, String> ht;
	public Hashtable<String, String> htRep;
	private String Type = "GET";
	private String UA, Host, Referer, via, Header;
	private String URL, URLs;
	private String proxy;
	private Socket socket;
	private int port;
	private byte[] postData = null;
	private boolean isProxy;
	private String[] HttpState = null;
	private byte[] b;
	private boolean isdown = true;

	private int isdownK = -1;
	private int Time=0;
public Brasaria_ClientProxy_Dk(String url){
	init(url);
}
	public void update(String url) {
		HttpState = null;
		Time = 0;
		this.isdownK =-1;
			URLs = url;
			init(url);
	}

	public void isdown(boolean isd, int k) {
		isdown = isd;
		isdownK = k;
	}

	public void issettime(int time) {
		Time = time;
	}

	private void init(String url) {
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTP://")) {
			url = url.substring(7);
		}
		int index = url.indexOf("/");
		if (index <= 0)
			index = url.length();
		Host = url.substring(0, index);
		Logs.i("info", "init :: Host  ==  " + Host);
		if (!isProxy) {
			proxy = Host;
			port = 80;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		URL = url.substring(index);
		Logs.i("info", "init :: URL == " + URL);
		if (ht == null)
			ht = new Hashtable<String, String>();
		if (Referer != null) {
			Referer = Referer.replaceAll("&amp;", "&");
			Logs.i("info", "init :: Referer == " + Referer);
			ht.put("Referer", Referer);
		}
		ht.put("Host", Host);
	}

	public void setPostValue(byte[] str) {
		postData = str;
		Type = "POST";
	}

	public void SetGet() {
		postData = null;
		Type = "GET";
	}

	public void setProxy(String proxys, int port) {
		this.port = port;
		proxy = proxys;
		isProxy = true;
	}

	public void setHeader(String key, String value) {
		ht.put(key, value);
	}

	public String getHeader() {
		if (isProxy)
			setHeader("X-Online-Host", Host);
		StringBuffer command = new StringBuffer(Type).append(" ").append(URL).append(" HTTP/1.0").append("\r\n");
		Enumeration<String> elements = ht.keys();
		while (elements.hasMoreElements()) {
			String key = elements.nextElement();
			String value = ht.get(key);
			command.append(key).append(": ").append(value).append("\r\n");
		}
		if (postData != null)
			command.append("Content-length").append(": ").append(postData.length).append("\r\n");
		else
			command.append("Content-length").append(": ").append(0).append("\r\n");
			command.append("\r\n");
			 String str = command.toString();
			 Logs.i("info", "//////////////////set header start///////////////////");
			 Logs.i("info", str);
			 Logs.i("info", "//////////////////set header end///////////////////");
		return str;
	}

	public void isClose() {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
	
	public byte[] call() throws UnknownHostException, IOException, Exception {
		Vector<String> v = new Vector<String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Logs.i("info", "create new socket");
			socket = new Socket(proxy, port);
			Logs.i("info", "setSoTimeout(30000)");
			socket.setSoTimeout(30000);//30 seconds
			InetAddress ip = socket.getLocalAddress();
			Brasaria_Statics.LocalAddress = ip.toString();
			if(Brasaria_Statics.LocalAddress.contains("/")){
				Brasaria_Statics.LocalAddress = Brasaria_Statics.LocalAddress.replace("/", "");
			}
			Logs.i("info", "Brasaria_Statics.LocalAddress = "+Brasaria_Statics.LocalAddress);
			Logs.i("info", "socket.getInputStream()");
			 InputStream is = socket.getInputStream();
			Logs.i("info", "socket.getOutputStream()");
			OutputStream os = socket.getOutputStream();
			byte[] cmd = getHeader().getBytes();
			os.write(cmd, 0, cmd.length);
			if (postData != null) {
				os.write(postData, 0, postData.length);
			}
			os.flush();
			 StringBuffer sbs = new StringBuffer();
			 boolean isHeader = true;

			 int statK = 0;
			 boolean isclos = true;
		     long time = System.currentTimeMillis();
		     Logs.i("info", "isdownK == "+isdownK);
		     Logs.i("info", "Time == "+Time);
		     if(isdownK > 0 && Time > 0)
		    	 isdownK =-1;
				while (true) {
					int iss = is.read();
					if (iss != -1&&isclos) {
						if (isHeader) {
							if (iss != 13) {
								if (iss == 10) {
								if(sbs.toString().equals(""))
								{
									 isHeader = false;
									 setRepHeader(v);
								}else{
									isHeader = true;
								v.addElement(sbs.toString());
								sbs = new StringBuffer();
								}
								}else
							    	sbs.append((char)iss);
							}

						} else {//body
							if(isdownK==0&&Time == 0)
					        {
					        	break;
					        }else if(isdownK==0&&Time>0)
					        {
					        	while(System.currentTimeMillis()-time<Time*1000)
								   {	
								  	}
					        	break;
					        }else
					        {
					        	if(Time > 0) 
									   {
									    if(System.currentTimeMillis()-time>Time*1000)
									    	break;
							           }
					        	if(!isdown||isdown&&statK>isdownK&&isdownK>0)
							       break;
							  	if(iss > -1&&isdown)
							  		if(iss > -1&&isdown)
								  	{
								  		statK++;
									  	String lenght = htRep.get("Content-length".toUpperCase());
									  		if(lenght != null)
									  		{
										  		if(bos.size()<Integer.parseInt(htRep.get("Content-length".toUpperCase()).trim()))
										  		bos.write(iss);
										  		if(bos.size()==Integer.parseInt(lenght))
										  		isclos = false;
									  		}
									  		else
									  				bos.write(iss);
									  		
								  	}
					        }
											
								
								
							}
						}
						else
						{
							break;
						}
					
				}
			os.close();
			is.close();
			isClose();
			byte[] b;
			HttpState = getState(v);
			if (getCode(v) == 301 || getCode(v) == 302) {
					init(htRep.get("LOCATION"));
				Logs.i("info", "302 moved");
				b = call();
			}
			else
				b = bos.toByteArray();
			Referer = URLs;
			return b;
		}

	private int getCode(Vector<String> v) {
		int code = 404;
		if (v != null && v.size() >= 1) {
			String[] st = v.elementAt(0).split(" ");
			code = Integer.parseInt(st[1]);
		}
		return code;
	}

	private String[] getState(Vector<String> v) {
		String str[] = new String[2];
		 if(v != null && v.size() >= 1){
			 String[] temp = v.elementAt(0).split(" ");
		 str[0]= temp[1];
		 str[1]= temp[2];
		 Logs.i("info", "//////////////////get httpstate start/////////////////");
		 Logs.i("info", "HttpState 0 === " + str[0]);
		 Logs.i("info", "HttpState 1 === " + str[1]);
		 Logs.i("info", "//////////////////get httpstate end/////////////////");
		 }else{
		 str[0]= "404";
		 str[1]= null;
		 }
		return str;
	}

	public String[] GetState() {
		return HttpState;
	}

	private void setRepHeader(Vector<String> v) {
		boolean issetcookie = false;
		htRep = new Hashtable<String, String>();
		Logs.i("info", "////////////////////setRepHeader is start///////////////");
		Logs.i("info", v.elementAt(0));
		for (int i = 1; i < v.size(); i++) {
			String line = v.elementAt(i);
			Logs.i("info", line);
			int index = line.indexOf(": ");
			if (index > -1) {
				String key = line.substring(0, index).toUpperCase();
				String value = line.substring(index + 2);
				htRep.put(key, value);
				if (key.equals("Set-Cookie".toUpperCase())) {
					ht.put("Cookie", value);
					Logs.i("info2", "Set-Cookie put");
					issetcookie = true;
				}
			}
		}
		if (!issetcookie) {
			ht.remove("Cookie");
			Logs.i("info2", "Set-Cookie remove");

		}
		Logs.i("info", "///////////////////setRepHeader is end//////////////////");

	}

}
