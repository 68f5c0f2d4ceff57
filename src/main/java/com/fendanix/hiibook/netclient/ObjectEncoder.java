/*
 * Encodes any outbound object as JSON through JsonConvertUtil, then into bytes with
 * ByteObjConverter.ObjectToByte, the reverse of the path ObjectDecoder reads.
 */
package com.fendanix.hiibook.netclient;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 
 * <b>Summary: 消息编码器，将消息实体映射成字节流，供底层的网络操作框架使用，如Socket把数据包发送给对端。</b>
 *
 */
public class ObjectEncoder extends MessageToByteEncoder {  
    @Override  
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {  
        byte[] datas = ByteObjConverter.ObjectToByte(JsonConvertUtil.convertToJson(msg));
        out.writeBytes(datas);
        ctx.flush();
    } 
}
