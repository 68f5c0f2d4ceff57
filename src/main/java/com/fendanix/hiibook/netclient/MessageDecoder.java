/*
 * Decoder that turns all readable bytes of the inbound buffer into one object with
 * ByteObjConverter.ByteToObject. If that conversion throws, it passes the raw bytes on instead.
 */
package com.fendanix.hiibook.netclient;

import com.fendanix.hiibook.utils.ByteBufToBytes;
import com.fendanix.hiibook.utils.ByteObjConverter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 *
 * <b>Summary: 消息解码</b>
 *
 */
public class MessageDecoder extends ByteToMessageDecoder {  
  
    @Override  
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {  
    	 // The mark lets the conversion and the fallback both start from the first unread byte.
    	 in.markReaderIndex();
 		if (!in.isReadable()) {

 			// An empty buffer is fired onward as it is, without adding anything to out.
 			ctx.fireChannelRead(in);
 		}else{
 			
 			if(in.readableBytes() != -1){  
 				ByteBufToBytes reader = new ByteBufToBytes();
 				// 重置索引
 				in.resetReaderIndex();
 				//由数组转化为对象  
 				Object message;
 				try {
 					message = ByteObjConverter.ByteToObject(reader.read(in));
 		            
 					out.add(message);
 					
 				} catch (Exception e) {
 					// 无法转换为对象时按原始字节传递
 					in.resetReaderIndex();
 					out.add(in.readBytes(in.readableBytes()));
 				}
 			}  
 		}  
    }  
}
