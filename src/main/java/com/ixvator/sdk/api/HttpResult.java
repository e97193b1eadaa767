/*
 * Plain holder for one response: a success flag, a message, whether a further page exists, and an
 * untyped payload that callers must cast themselves.
 */
package com.ixvator.sdk.api;

/** 接口返回结果: {"status","msg","hasNext","data"} */
public class HttpResult {
	private boolean status;
	private String msg;
	private boolean hasNext;
	private Object data;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
