/*
 * Manages the single long-lived connection to the message server. getInstance hands out one
 * Client; openChannel reuses the stored channel while it is active and otherwise opens a new one.
 * The pipeline strips an outer 4-byte length, deserializes whitelisted objects, and delivers them
 * to ClientInboundHandler. connectServer blocks the caller until the TCP connect finishes.
 */
package com.fendanix.hiibook.netclient;

import android.content.Context;

import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.utils.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.URI;

/**
 * 此类是  客户端连接管理
 */
public class Client {
	private static Client client ;
	/**
	 * One NIO event loop group created at class load and shared by every connection this class
	 * opens.
	 */
	private static EventLoopGroup workerGroup = new  NioEventLoopGroup();
	/**
	 * Static, so every caller of openChannel shares the same connection until it goes inactive.
	 */
	private static Channel  channel ;  // 通道管理 
	private String tag = "Client";
	
	/**
	 * Creates the instance lazily; the lock only guards the creation step.
	 */
	public static  Client  getInstance(){
		if(client!=null){
			return client;
		}
		synchronized (Client.class) {
			if(client==null){
				client = new Client();
			}
		}
		return client;
	}
	
	/**
	 * While the stored channel is active, the context and listener passed here are ignored; the
	 * handler keeps the ones from the call that opened the channel.
	 */
	public Channel  openChannel(Context context,ConnectListener conListener)  throws Exception{
		if(channel!=null&&channel.isActive()){
			return channel;
		}
		URI address = URI.create(ServerAddress.of(ServerAddress.NETTY_PROPERTY, "tcp://203.0.113.10:6868"));
		return connectServer(address.getHost(), address.getPort(),context,conListener);
	}
	
	/**
	 * Closes the channel but keeps the reference, so the next openChannel finds it inactive and
	 * reconnects.
	 */
	public void  colse()  throws Exception{
		if(channel!=null){
			channel.close();
		}
	}
	
	public Channel  connectServer(String host,int port,final Context context,final ConnectListener conListener)  throws Exception{
		Log.info(tag, "new connect");
		Bootstrap b = new Bootstrap();
		b.group(workerGroup);
		b.channel(NioSocketChannel.class);
		
		b.option(ChannelOption.SO_KEEPALIVE, true);
		b.option(ChannelOption.TCP_NODELAY, true);  // 关闭 ，选项  nagle  算法
		b.option(ChannelOption.SO_REUSEADDR, true);
		b.option(ChannelOption.SO_TIMEOUT, 2);  //超时时间
		b.option(ChannelOption.RCVBUF_ALLOCATOR, AdaptiveRecvByteBufAllocator.DEFAULT);  //提高带宽
		
		b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                //粘包拆包处理====  帧长上限为 ObjectDecoder 的 1048576 字节加本层 4 字节长度头
                ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1048576 + 4,0,4,0,4));
                // Adds the outer 4-byte length on writes, which the peer's decoder strips;
                // ObjectEncoder below writes its own inner length, and ObjectDecoder reads that
                // inner length.
                ch.pipeline().addLast(new LengthFieldPrepender(4));
 
                // Passing a null loader lets Netty pick its default class loader; one caching
                // resolver is built per channel.
                final ClassResolver classes = ClassResolvers.weakCachingConcurrentResolver(null);
                // Every class name in an incoming object goes through allowedClass first. A
                // rejected name becomes a decoder exception, which reaches
                // ClientInboundHandler.exceptionCaught and closes the channel.
                ch.pipeline().addLast("decode", new ObjectDecoder(new ClassResolver() {
                    @Override
                    public Class<?> resolve(String className) throws ClassNotFoundException {
                        return classes.resolve(ByteObjConverter.allowedClass(className));  // 其他类抛 SecurityException，不走默认加载
                    }
                }));
                // Serializes outbound objects such as Message with their own length header before
                // LengthFieldPrepender runs.
                ch.pipeline().addLast("encode", new ObjectEncoder());
                
                
                // The HTTP and line decoders sit after ObjectDecoder, so they receive decoded
                // objects rather than ByteBufs and pass them on unchanged.
                ch.pipeline().addLast(new HttpResponseDecoder()); //解析http响应
                
                ch.pipeline().addLast(new LineBasedFrameDecoder(8192));
                // Encodes only HTTP messages; Message writes pass through to ObjectEncoder.
                ch.pipeline().addLast(new HttpRequestEncoder()); //编码http请求
                
                ch.pipeline().addLast("streamer", new ChunkedWriteHandler());  //主要是支持异步发送大的码流（大的视频码流或大的附件），但是不占用过多的内存，防止发生java内存
                
                ch.pipeline().addLast("chunkedWriter", new ChunkedWriteHandler());
                
  
                // Last inbound handler; a new instance is built per channel, holding this call's
                // context and listener.
                ch.pipeline().addLast(new ClientInboundHandler(context,conListener));
            }
        });
		// sync blocks until the connect finishes and throws if it fails, in which case the stored
		// channel is left unchanged.
		ChannelFuture f = b.connect(host, port).sync();
		channel =  f.channel();
		return channel;
	}
	
	
}
