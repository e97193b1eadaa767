/*
 * Dispatches each message by its what code: 2 broadcasts an update intent, -1 shows an error
 * toast, 3 and 1 forward a Boolean and a progress value to owner's listener, and other codes are
 * ignored. Owner's context and listener are read anew for each message, so each branch checks them
 * for null.
 */
package com.lenovo.lps.sus.c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
  final f owner;
  
  UpdateHandler(f owner) {this.owner = owner;}
 
  @Override
  public void handleMessage(Message msg) {
    switch(msg.what) {
        // download finished: hand the file over to the update receiver
        case 2:
        	// msg.obj must be a String or null here, or the cast throws ClassCastException.
        	final String filename = (String)msg.obj;
        	
            Intent intent = new Intent("com.lenovo.lps.sus.ACTION_UPDATE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            Bundle bundle = new Bundle();
            bundle.putString("filename", filename);
            String pkg = null;
            if(owner.context != null) {
                pkg = com.lenovo.lps.sus.d.a.f(owner.context);
            }
            bundle.putString("packagename", pkg);
            intent.putExtras(bundle);
            if(owner.context != null) {
                owner.context.sendBroadcast(intent);
            }
            // Runs even when there is no context and so no broadcast was sent.
            if(owner.listener != null) {
                owner.listener.onFinish();
            }
            break;
        case -1:
            // as for a finished download, no context shows nothing
            if(owner.context != null) {
                Toast.makeText(owner.context, "error",Toast.LENGTH_LONG).show();
            }
            break;
        case 3:
            if(owner.listener != null) {
                // Unboxing throws NullPointerException if msg.obj is null, but only when a
                // listener is set.
                boolean isForceUpdate = ((Boolean)msg.obj).booleanValue();
                owner.listener.onResult(isForceUpdate);
            }
            break;
        // download progress
        case 1: 
            // Progress comes from the data Bundle, not from arg1; a missing key yields 0.
            int progress = msg.getData().getInt("progress");
            if(owner.listener != null) {
                owner.listener.onProgress(progress);
            }
            break;
      }
   }
}
