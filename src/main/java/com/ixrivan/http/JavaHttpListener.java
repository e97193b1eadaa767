/*
 * Callback for simple requests, with success taking a message and faile taking error text.
 */
package com.ixrivan.http;

/**
 * 简单请求的回调
 */
public interface JavaHttpListener
{
	public void success(String msg);

	public void faile(String error);
}
