/*
 * Decodes inbound bytes into a Message. Once at least 4 bytes are readable, ByteBufToBytes reads
 * them and ByteToObject turns them into a JSON string, which JsonConvertUtil parses into the
 * Message passed on. With fewer bytes the buffer is left for the next call.
 */
package com.fendanix.hiibook.netclient;

import com.fendanix.hiibook.netclient.bean.Message;
import com.fendanix.hiibook.utils.ByteBufToBytes;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 
 * <b>Summary: 消息解码器，主要作用就是解析协议中的消息体，将消息体重新封装成一个Message对象传递给下一个ChannelIinboundHandler</b>
 *
 */
public class ObjectDecoder extends ByteToMessageDecoder {  
    @Override  
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {  
        if(in.readableBytes() >= 4){  
              
            ByteBufToBytes reader = new ByteBufToBytes();  
              
            Object obj = ByteObjConverter.ByteToObject(reader.read(in));
            // The cast throws ClassCastException for anything but a String, which ends the decode
            // with an exception.
            String str = (String)obj;
            System.out.println("============="+ str);
            Message msg = JsonConvertUtil.convertToBean(str, Message.class);
            System.out.println("msg cmd:"+msg.getCmd());
            out.add(JsonConvertUtil.convertToBean(str, Message.class)); 
        }  
    }  
}
