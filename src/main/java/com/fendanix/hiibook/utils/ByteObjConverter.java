package com.fendanix.hiibook.utils;

/**
 * 字节数组和对象之间转换，即 netclient.ByteObjConverter
 */
public class ByteObjConverter extends com.fendanix.hiibook.netclient.ByteObjConverter {
}
