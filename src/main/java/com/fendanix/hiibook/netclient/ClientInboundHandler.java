/*
 * Handles objects that arrive on Client's message channel. Heartbeat messages are echoed on the
 * event-loop thread. All other Message objects are wrapped in NettyData and queued on the
 * application's data thread via a thread pool. Exceptions close the channel and report a
 * connection failure to the listener.
 */
package com.fendanix.hiibook.netclient;

import android.content.Context;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.netclient.bean.Message;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.AttributeKey;

/**
 * 用于 管理客户端 接受的数据
 */
@ChannelHandler.Sharable
public class ClientInboundHandler  extends ChannelInboundHandlerAdapter{
	/**
	 * Channel attribute set on activation and overwritten after each read.
	 */
	private static final AttributeKey<String> key = AttributeKey.valueOf("key");	
	private String tag = "ClientInboundHandler";
	private ConnectListener  conListener;
	private Context context;
	
	public ClientInboundHandler(Context context,ConnectListener  conListener){
		this.conListener =  conListener;
		this.context = context;
	}
	
	/**
	 * Marks the channel attribute once the connection becomes active.
	 */
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		ctx.channel().attr(key).set("true");
	}

	/**
	 * Decoder errors, including classes rejected by allowedClass, arrive here; the channel is
	 * closed before the listener hears connectFail.
	 */
	@Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        ctx.channel().close();
        if(conListener!=null){
        	conListener.connectFail();
        }

        Log.info(tag, "receiver exception "+cause.getMessage());
    }

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object obj) throws Exception {
		if(obj instanceof  Message){
			final Message msg = (Message)  obj ;
			// Pauses the event-loop thread for 200 ms before each Message is handled.
			Thread.sleep(200);
			// 心跳包：原样回写
			if(msg.getCmd()==2){
				Log.info(tag, "HEARTBEATBODY:"+msg.getCmd());
				// Writes the same object back, so it leaves through ObjectEncoder and
				// LengthFieldPrepender like any outgoing Message.
				ctx.channel().writeAndFlush(obj);
				return;
			}
 
			Log.info(tag, "receive message cmd:"+msg.getCmd());
			
			// The rest of the work runs on a pool thread, keeping the queueing work off the event
			// loop.
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					final  NettyData nettyData = new NettyData();
					nettyData.setMsgTyep(msg.getCmd());
					nettyData.setObj(msg.getBody());
					
					// Requires the context passed to Client to be the MyApplication instance; any
					// other context fails this cast on the pool thread.
					final MyApplication myApplication = (MyApplication)context ;
					myApplication.getDataThread().addData(nettyData);
				}
			});
		}else{
			// Objects that are not Message are only logged and dropped.
			Log.info(tag, "msg 对象不是 Message");
		}
		// Channel.read() requests another read and returns the channel, so the attribute is then
		// overwritten on that channel.
		ctx.channel().read().attr(key).set("你dfsfdfdsaf");
	}
					
	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception{
		super.channelReadComplete(ctx);
	}
	

}
