package com.fendanix.hiibook.netclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 字节数组和对象之间转换
 */
public class ByteObjConverter {
	
	
	//字节数组转换成对象
	 public static Object ByteToObject(byte[] bytes){
		  Object obj = null;
		  ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		  ObjectInputStream oi = null;
		  try {
		  oi = new ObjectInputStream(bi);
		  obj = oi.readObject();
		  } catch (Exception e) {
		  e.printStackTrace();
		  }finally{
			  if(bi!=null){
				  try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
			  if(oi!=null){
				  try {
					oi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
		  }
		  return obj;
	 }
	
	//字对象转换成字节数组
	public static byte[] ObjectToByte(Object obj)
	{
	byte[] bytes = null;
	  ByteArrayOutputStream bo = new ByteArrayOutputStream();
	  ObjectOutputStream oo = null;
	  try {
	  oo = new ObjectOutputStream(bo);
	  oo.writeObject(obj);
	  bytes = bo.toByteArray();
	  } catch (Exception e) {
	  e.printStackTrace();
	  }finally{
		  if(bo!=null){
			  try {
				bo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
		  if(oo!=null){
			  try {
				oo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
	  }
	  return bytes;
	}
}
