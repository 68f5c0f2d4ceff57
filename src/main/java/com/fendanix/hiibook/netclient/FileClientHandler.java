/*
 * Netty inbound handler that reads the HTTP response of one file transfer and reports it to a
 * NettyFileSendListener. The Return_Type header on the response head sets the mode for every later
 * message. In "upload" mode the channel is closed on the first message handled, after onSuccess if
 * that message is a last content part. In "download" mode with status 200, it opens the local
 * file, streams each content part into it with percent progress callbacks, and on the last part
 * closes the file, calls onSuccess and closes the channel. returntype, succCode, readingChunks and
 * the output stream carry state between calls, so the head must arrive before its content.
 */
package com.fendanix.hiibook.netclient;

import android.os.Looper;

import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.utils.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * <b>Summary: NIO 文件上传初始化处理handler</b>
 *
 */
public class FileClientHandler extends SimpleChannelInboundHandler<HttpObject> {

	/**
	 * Gets the final status code appended when a transfer ends, or is reset to 500 by
	 * exceptionCaught.
	 */
	private StringBuffer resultBuffer = new StringBuffer();
	private String tag = "FileClientHandler";
	private Object waitObject = new Object();
	/**
	 * True while download content parts are still expected; the last part clears it, which
	 * triggers completion and closes the channel.
	 */
	private boolean readingChunks = false;
	/**
	 * Stays 200 until a response head is read; download bytes are written only while it is 200.
	 */
	private int succCode = 200;  // 相应成功码
	/**
	 * Any value other than "upload" or "download", including a missing header, makes later
	 * messages fall through both branches untouched.
	 */
	private String returntype = "";  // 相应标识
	private File downloadFile = null;
	private FileOutputStream fOutputStream = null;
	private String downFileName = Constant.PATH_ATTACH_MEET;
	private String downFileLength = "";   // 下载文件长度
	/**
	 * Last percent reported, so onProgress fires only when the rounded percent changes.
	 */
	private long lastProgress = 0;
	/** 请求消息体 */
	private Object tempObj;
	/** 附件在请求集合中的位置 */
	private Object currentIndexObj;
	/**
	 * May be null; every callback below is guarded.
	 */
	private FileUpdownController.NettyFileSendListener listener;

	/**
	 * obj and curObj are handed back in each listener callback so the caller can match the result
	 * to its request.
	 */
	public FileClientHandler(String address, Object obj, Object curObj, FileUpdownController.NettyFileSendListener linster) {
		this.listener = linster;
		this.tempObj = obj;
		this.currentIndexObj = curObj;
		// No separator is added: for an address "x/y.pdf" the local path is the constant prefix
		// directly followed by "x/y.pdf".
		this.downFileName += address;
		Log.info(tag, "附件本地存储地址：" + downFileName);
	}

	/**
	 * Netty calls this once per decoded HttpObject: first the response head, then its content
	 * parts.
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) throws Exception {
		if (msg instanceof HttpResponse) {
			HttpResponse response = (HttpResponse) msg;

			succCode = response.getStatus().code();// 获取相应状态码
			returntype = response.headers().get("Return_Type");// 获取返回的标识
			if ("upload".equals(returntype)) {
				if (succCode == 200 && HttpHeaders.isTransferEncodingChunked(response) && "download".equals(returntype)) {
					setDownLoadFile();
					readingChunks = true;
				}
			} else if ("download".equals(returntype)) {
				// 获取文件长度
				if (succCode == 200) {
					downFileLength = response.headers().get("fildSize");
					// Opens the file before any content arrives; FileOutputStream without append
					// truncates an existing file of that name.
					setDownLoadFile();
					readingChunks = true;
				}

			}
		}
		// Routing uses returntype taken from the head, not from the current message.
		if ("upload".equals(returntype)) {
			if (msg instanceof HttpContent) {
				HttpContent chunk = (HttpContent) msg;

				Log.info(tag, "上传文件成功");

				if (chunk instanceof LastHttpContent) {
					// Only logs which thread runs the handler; the flow is the same either way.
					if (Looper.myLooper() == Looper.getMainLooper()) {   // 判断是否在主线程
						Log.info(tag, "是主线程");
					} else {
						Log.info(tag, "不是主线程");
					}

					if (listener != null) {
						listener.onSuccess(null, "", "文件上传成功！", tempObj, currentIndexObj);
					}
					readingChunks = false;
				}
			}

			/* 通用昌校验 */
			if (!readingChunks) {
				resultBuffer.append(succCode);
				ctx.channel().close();
			}

		} else if ("download".equals(returntype)) {
			if (msg instanceof HttpContent) {
				HttpContent chunk = (HttpContent) msg;

				// Cleared before writing, so the last part's bytes are still written below and
				// completion runs afterwards.
				if (chunk instanceof LastHttpContent) {
					readingChunks = false;
				}

				// 写文件
				ByteBuf buffer = chunk.content();
				// dst holds all readable bytes, so the loop below runs once for a non-empty part
				// and not at all for an empty one such as a bare last part.
				byte[] dst = new byte[buffer.readableBytes()];
				// Parts of a non-200 response are never written; the stream is only opened for
				// status 200.
				if (succCode == 200) {
					while (buffer.isReadable()) {
						buffer.readBytes(dst);
						if (listener != null) {
							// 每增加1%数据进行回调
							long tempPro = Math.round(Double.valueOf(downloadFile.length()) / Double.valueOf(downFileLength) * 100);
							if (tempPro != lastProgress) {
								lastProgress = tempPro;
								listener.onProgress(downFileName, false, tempPro, 0, tempObj, currentIndexObj);
							}
						}
							
							
						fOutputStream.write(dst);
					}
					if (fOutputStream != null) {
						fOutputStream.flush();
					}
				}
			}

			/* 通用昌校验 */
			if (!readingChunks) {
				// With no open stream, as after a non-200 head, there is no success callback, but
				// the channel is still closed.
				if (fOutputStream != null) {
					Log.info(tag, "文件下载成功! 下载目标路径：" + downFileName);
					if (listener != null)
						listener.onSuccess(null, downFileName, "文件下载成功! 下载目标路径：" + downFileName, tempObj, currentIndexObj);
					fOutputStream.flush();
					fOutputStream.close();
					// Nulling both fields lets a later setDownLoadFile open a fresh stream instead
					// of reusing the closed one.
					downloadFile = null;
					fOutputStream = null;

					resultBuffer.append(succCode);
				}
				ctx.channel().close();
			}
		}

	}

	/**
	 * 
	 * <b>Summary: 下载的文件</b>
	 *
	 * @throws Exception
	 */
	private void setDownLoadFile() throws Exception {
		// Opens the file at most once per handler; later calls keep the existing stream.
		if (fOutputStream == null) {
			downloadFile = new File(downFileName);
			if (!downloadFile.getParentFile().exists()) {
				downloadFile.getParentFile().mkdirs();
			}
			if (!downloadFile.exists()) {
				downloadFile.createNewFile();
			}
			fOutputStream = new FileOutputStream(downloadFile);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		waitObject = null;
	}

	/***
	 * 发生异常时断开链接
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Drops any earlier status so the buffer holds only 500.
		resultBuffer.setLength(0);

		resultBuffer.append(500);

		if (listener != null) {
			listener.onFailure(downFileName, "管道异常：" + cause.getMessage(), tempObj, currentIndexObj);

			// 删除错误文件

			File file = new File(downFileName);
			// deleteOnExit only schedules deletion when the JVM exits, so the partial file stays
			// until then; this runs only when a listener is set.
			file.deleteOnExit();

		}
		Log.info(tag, "fileClientHandler error:", cause);
		ctx.channel().close();
	}

}
