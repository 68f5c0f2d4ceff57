/*
 * Drains a Netty ByteBuf into a new array.
 */
package com.fendanix.hiibook.utils;

import io.netty.buffer.ByteBuf;

/**
 * 把 ByteBuf 中可读的字节全部读出为字节数组
 */
public class ByteBufToBytes {

	public byte[] read(ByteBuf datas) {
		byte[] bytes = new byte[datas.readableBytes()];
		// This advances the reader index, so a second call returns an empty array.
		datas.readBytes(bytes);
		return bytes;
	}
}
