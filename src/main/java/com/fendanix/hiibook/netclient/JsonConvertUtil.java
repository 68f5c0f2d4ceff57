/*
 * Static Gson helpers between objects and JSON text; each call builds a fresh default Gson. main
 * runs a small round trip through convertToBean and convertToJson.
 */
package com.fendanix.hiibook.netclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fendanix.hiibook.netclient.bean.Message;

/**
 * 
 * <b>Summary: Json Object转换工具类</b>
 *
 */
public class JsonConvertUtil {  
    /**
     * 
     * <b>Summary: 对象转换为 jsonStr</b>
     */
    public static <T> String convertToJson(T obj)  {  
        Gson gson=new GsonBuilder().create();    
        return gson.toJson(obj);  
    } 
    
    public static <T> T convertToBean(String jsonStr, Class<T> t)  {  
        Gson gson = new GsonBuilder().create(); 
        // Parses against Message<T> rather than t, so the result is a Message; callers pass
        // Message.class, as ObjectDecoder does.
        return gson.fromJson(jsonStr, new TypeToken<Message<T>>(){}.getType());  
    }  
    public static <T> T convertToBean(byte[] json, Class<T> t)  {  
        Gson gson = new GsonBuilder().create(); 
        // The bytes are turned into text with the platform default charset before parsing into t.
        return gson.fromJson(new String(json), t);  
    }  
 

	public static void main(String[] args) {
		new CC();
		
    	CC c1 = JsonConvertUtil.convertToBean("{bb:'我爱你总过'}", CC.class);
    	System.out.println(c1.getBb());
    	
    	String str =  JsonConvertUtil.convertToJson(c1);
    	System.out.println(str);
	}
}
