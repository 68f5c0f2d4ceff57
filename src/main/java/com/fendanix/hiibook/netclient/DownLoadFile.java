/*
 * Requests a file download by writing an HTTP GET over an already-open channel. Bad file names and
 * exceptions are reported through the listener's onFailure.
 */
package com.fendanix.hiibook.netclient;

import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.utils.FileUtils;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpVersion;

import java.net.URLEncoder;

/**
 * 文件的下载
 */
public class DownLoadFile {
	private Channel channel;
	
	public DownLoadFile(Channel channel){
		this.channel = channel;
	}
	
	/**
	 * fileObject and postion are not used to build the request; they are only passed back in
	 * failure callbacks.
	 */
	public void  downLoadFile(String fileName,Object fileObject,Object postion,FileUpdownController.NettyFileSendListener listener)
	{
		// Name must be non-null, non-empty and contain a dot: "report" is rejected, "a.pdf" is
		// accepted.
		if(fileName==null||"".equals(fileName)||fileName.indexOf(".")==-1)
		{
			if(listener!=null){
				listener.onFailure(fileName,"下载的文件名未正确指定...",fileObject,postion);
			}
			return;
		}
		try {
			// The request URI is the UTF-8 URL-encoded result of FileUtils.getPathByType for type
			// 2; the raw name goes in the filePath header.
			HttpRequest  httpRequest =  new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET,URLEncoder.encode(FileUtils.getPathByType(fileName,2),"UTF-8")); 
			httpRequest.headers().add("filePath", URLEncoder.encode(fileName, "utf-8")); //文件的名字
			
			// If the channel is inactive or not writable, nothing is sent and the listener is not
			// told.
			if(channel.isActive()&&channel.isWritable()){
				channel.writeAndFlush(httpRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener!=null){
				listener.onFailure(fileName,"文件下载异常:"+e.getMessage(),fileObject,postion);
			}
		}
	}
}
