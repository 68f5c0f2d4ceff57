/*
 * Callback for a remote post result: a code, a ResultHead with a JSON body, an info string and a
 * caller object.
 */
package com.fendanix.hiibook.interfaces;

import com.google.gson.JsonObject;
import com.fendanix.hiibook.netclient.res.ResultHead;

public interface HttpPostReceiverListener {
	public void recevieReomterDate(int code,ResultHead<JsonObject> salMsg,String info,Object context);
}
