/*
 * Receives each AsyncData state change with its data and the caller's holder.
 */
package com.ixrivan.async;

public interface AsyncListener {
	
	//回调通知状态
	public abstract void onStateChange( AsyncData source , int state, Object data, Object syncHolder );
	
}
