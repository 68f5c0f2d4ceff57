/*
 * Converts objects to and from Java-serialized byte arrays. Reading goes through allowedClass,
 * which checks every class named in the stream before it is loaded; Client's ObjectDecoder uses
 * the same check for network objects. Both conversions swallow failures and return null.
 */
package com.fendanix.hiibook.netclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 字节数组和对象之间转换
 */
public class ByteObjConverter {
	
	//网络数据只可带本应用的消息类及 java.lang、java.util 中的类（及其数组），其他类一律拒绝
	public static String allowedClass(String name) {
		// Strips leading array brackets and an optional L, so "[Ljava.util.List;" becomes
		// "java.util.List;" while a plain class name is left unchanged.
		String type = name.replaceFirst("^\\[+L?", "");
		// A stripped array name of length 1 is a primitive array such as "[I" and is accepted. Any
		// other name must start with one of the three package prefixes.
		if (!(name.startsWith("[") && type.length() == 1) && !type.startsWith("com.fendanix.hiibook.")
				&& !type.startsWith("java.lang.") && !type.startsWith("java.util.")) {
			// Thrown for a rejected name; the caller's catch or Netty's exception path sees it
			// instead of the class being loaded.
			throw new SecurityException("class not allowed: " + name);
		}
		// Returns the name unchanged so it can be passed straight into a resolver call.
		return name;
	}
	
	//字节数组转换成对象
	 public static Object ByteToObject(byte[] bytes){
		  Object obj = null;
		  ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		  ObjectInputStream oi = null;
		  try {
		  oi = new ObjectInputStream(bi) {
			  @Override
			  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				  // Runs the whitelist before the default resolution, so a rejected class aborts
				  // readObject with SecurityException.
				  allowedClass(desc.getName());
				  return super.resolveClass(desc);
			  }
		  };
		  // Any failure, including a rejected class or a corrupt stream, is caught below and
		  // leaves obj as null.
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
		  // Null means the bytes could not be read as an allowed object.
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
	  // The bytes are taken after writeObject returns; a non-serializable object throws first and
	  // bytes stays null.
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
