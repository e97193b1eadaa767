/*
 * Callbacks for an HttpTask. onConnect turns the response stream into a result, where null or a
 * thrown exception means failure; the others report the outcome.
 */
package com.ixrivan.http;

import com.ixrivan.io.Input;

public interface HttpListener
{
	public Object onConnect(HttpTask httpTask, Input input) throws Exception;

	public void onSuccess(HttpTask httpTask, Object obj);

	public void onFailure(HttpTask httpTask, String error);

	public void onCancel(HttpTask httpTask);
}
