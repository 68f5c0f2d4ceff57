/*
 * Callbacks from the network client for received data, connection success and connection failure.
 */
package com.fendanix.hiibook.netclient;

public interface ConnectListener {
	//对于不同的接受数据 可以在这里移动吧数据显示出来
	public void connectReceiverData(int msgTyep,String codeHead);
	public void connectSuccess();    // 连接成功
	public void connectFail();   //连接失败
}
