/*
 * Opens one file-transfer connection per caller-chosen key and tracks it in a map. openChannel
 * closes any active connection under the same key before connecting again, so a repeat request
 * restarts that transfer. Each connection carries an HTTP codec and a FileClientHandler given the
 * attachment address, object, position and listener. colse and colseByKey close and forget
 * connections.
 */
package com.fendanix.hiibook.netclient;

import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.utils.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件的上传下载
 */
public class FileClient {
	/**
	 * Created lazily by getInstance without a lock.
	 */
	private static FileClient client ;
	/**
	 * One NIO event loop group shared by all file connections.
	 */
	private static EventLoopGroup workerGroup = new  NioEventLoopGroup();
	/**
	 * Last channel created by connectServer, overwritten on every connect.
	 */
	private Channel  channel ;  // 通道管理 
	private String tag = "FileClient";
	/**
	 * Key to channel; the map is a plain HashMap with no synchronization.
	 */
	private HashMap<String, Channel>  channelMap = new HashMap<String, Channel>() ;
	
	public static  FileClient  getInstance(){
		if(client!=null){
			return client;
		}
		if(client==null){
			client = new FileClient();
		}
		return client;
	}
	
	/**
	 * 
	 * @param attachAddress 远程服务器上面的路径地址       不需要改变的 
	 * @param key  用于  存储在 hashMap    里面
	 * @param fileObject    表示的实体对象
	 * @param postion       用于表示 当前的位置 。
	 * @param conListener   监听器
	 * @return
	 * @throws Exception
	 */
	public Channel  openChannel(String attachAddress,String key,Object fileObject,Object postion,FileUpdownController.NettyFileSendListener conListener)  throws Exception{
		// Only an active channel is closed here; an inactive one left under the key is simply
		// replaced by the put below.
		Channel curChannel = channelMap.get(key);
		if(curChannel!=null&&curChannel.isActive()){
			Log.info(tag, "当前任务正在执行");
			curChannel.close();  //关闭连接
			channelMap.remove(key);
		}
		URI address = URI.create(ServerAddress.of(ServerAddress.NETTY_FILE_PROPERTY, "tcp://203.0.113.10:6969"));
		// If the connect throws, the key is left unmapped when an active old channel was just
		// removed.
		curChannel = connectServer(attachAddress,address.getHost(), address.getPort(),fileObject,postion,conListener);
		channelMap.put(key, curChannel);
		return curChannel;
	}
	
	public void  colse()  throws Exception{
		// Closes only active channels, but the clear below forgets every entry.
		Iterator<Channel>  temp =  channelMap.values().iterator();
		while(temp.hasNext()){
			Channel channel = temp.next();
			if(channel.isActive()){  //当前状态 是 联系状态
				channel.close();
			}
		}
		channelMap.clear();
	}
	
	/**
	 * A null or empty key is logged and ignored; an unknown key does nothing.
	 */
	public void  colseByKey(String key)  throws Exception{
		if(key ==null ||key.contentEquals("")){
			Log.info(tag, "key 不存在");
			return;
		}
		// The mapping is removed even when the channel is already inactive.
		Channel  channel = channelMap.get(key);
		if(channel!=null){
			if(channel.isActive()){  //当前状态 是 联系状态
				channel.close();
			}
			channelMap.remove(key);
		}
	}
	
	public Channel  connectServer(String attachAddress,String host,int port,Object obj,Object curIndex,final FileUpdownController.NettyFileSendListener conListener)  throws Exception{
		Log.info(tag, "new connect");
		Bootstrap b = new Bootstrap();
		b.group(workerGroup);
		b.channel(NioSocketChannel.class);
		b.option(ChannelOption.SO_KEEPALIVE, true);
		b.option(ChannelOption.TCP_NODELAY, true);  // 关闭 ，选项  nagle  算法
		b.option(ChannelOption.SO_REUSEADDR, true);
		
		b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
    			/**
        		 * 对于netty   我们在发送字符串的时候  需要配套 结束符号。比如一下组合  就是用 LineBasedFrameDecoder  来界定  需要用 回车换行来界定
        		 * StringEncoder  字符串
        		 * LineBasedFrameDecoder 按行来解析 http 数据  用于界定
        		 */
                ch.pipeline().addLast(new StringEncoder(Charset.forName("utf-8")));   //编码 json
           
                //添加http 解析  来处理数据
                ch.pipeline().addLast(new HttpResponseDecoder()); //解析http响应

                // Placed after HttpResponseDecoder, it receives HTTP objects rather than ByteBufs
                // and passes them on unchanged.
                ch.pipeline().addLast(new LineBasedFrameDecoder(8192));  //这里需要将二进制流改变为 字符串的时候 需要使用到 行过滤数据
  
                // Outbound writes pass through this encoder before StringEncoder, so HttpRequest
                // objects become bytes here and Strings are encoded as UTF-8 by StringEncoder.
                ch.pipeline().addLast(new HttpRequestEncoder()); //编码http请求 
                ch.pipeline().addLast("streamer", new ChunkedWriteHandler());  //主要是支持异步发送大的码流（大的视频码流或大的附件），但是不占用过多的内存，防止发生java内存
                ch.pipeline().addLast("chunkedWriter", new ChunkedWriteHandler());
                // A new handler per connection, bound to this transfer's address, object, index
                // and listener.
                ch.pipeline().addLast(new FileClientHandler(attachAddress,obj,curIndex,conListener));
            }
        });
		// sync blocks until the TCP connect completes and throws to openChannel's caller on
		// failure.
		ChannelFuture f = b.connect(host, port).sync();
		channel =  f.channel();
		Log.info(tag, " connect end");
		return channel;
	}
}
