/*
 * Sends HTTP requests to the charging server through Brasaria_ClientProxy_Dk, going through the
 * given proxy host on port 80 when one is set, and returns the trimmed UTF-8 body. Result queries
 * and result syncs share request, where any error is logged and turned into an empty string.
 */
package brasaria.android.https;

import tools.android.logs.Logs;

/** 计费服务器的查询与同步, 给出代理主机时经 CMWAP 代理(端口80)访问 */
public class Brasaria_Go_Cmwap {
	private String proxyHost;

	public Brasaria_Go_Cmwap(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/** 查询订单的支付结果: "1" 已支付, "2" 失败(查询结束), 出错时为 "" */
	public String Query_Charging_result(String url, String billinguid) {
		return request(url, null, billinguid);
	}

	/** 向服务器同步结果, data 为 null 时用 GET; 返回服务器的回答, 出错时为 "" */
	public String Send_Result(String url, byte[] data, String cdid) {
		return request(url, data, cdid);
	}

	private String request(String url, byte[] data, String uid) {
		Brasaria_ClientProxy_Dk client = null;
		try {
			client = new Brasaria_ClientProxy_Dk(url);
			// A null proxyHost means a direct connection.
			if (proxyHost != null) {
				client.setProxy(proxyHost, 80);
			}
			if (uid != null) {
				// The order or content id travels as a uid header.
				client.setHeader("uid", uid);
			}
			if (data != null) {
				client.setPostValue(data);
			}
			// Trimming drops surrounding whitespace and line breaks, so callers can compare the
			// answer directly with values like "1".
			return new String(client.call(), "UTF-8").trim();
		} catch (Exception e) {
			Logs.i("info", "Brasaria_Go_Cmwap request is fail, e == " + e);
			return "";
		} finally {
			// call() closes its socket only when the answer was read
			if (client != null) {
				client.isClose();
			}
		}
	}
}
