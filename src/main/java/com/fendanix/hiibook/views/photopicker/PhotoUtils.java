/*
 * Queries the MediaStore external images table for JPEG and PNG rows, newest modified first, and
 * groups each image path by its parent directory into PhotoFolder entries keyed by absolute
 * directory path. A folder keyed and named by ALL_PHOTO_PATH is added before the scan and receives
 * every Photo as well, so each Photo object sits in two lists. The returned HashMap has no order,
 * but each folder's list keeps the cursor's newest-first order.
 */
package com.fendanix.hiibook.views.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fendanix.hiibook.views.photopicker.beans.Photo;
import com.fendanix.hiibook.views.photopicker.beans.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 * 
 */
public class PhotoUtils {

	/**
	 * 获取SD卡中所有的图片
	 * 
	 */
	public static Map<String, PhotoFolder> getPhotoFolders(Context context) {
		Map<String, PhotoFolder> mGruopMap = new HashMap<String, PhotoFolder>();
		final String ALL_PHOTO_PATH = "所有图片";
		PhotoFolder allPhotoFolder = new PhotoFolder();
		allPhotoFolder.setName(ALL_PHOTO_PATH);
		allPhotoFolder.setDirPath(ALL_PHOTO_PATH);
		allPhotoFolder.setPhotoList(new ArrayList<Photo>());
		// Stored before the scan so that the loop can append through get(ALL_PHOTO_PATH) without a
		// null check.
		mGruopMap.put(ALL_PHOTO_PATH,allPhotoFolder);
		// 扫描图片
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + " in(?, ?)", new String[] {
						"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// The DATA column holds the image file path; its index is looked up once and reused for
		// every row.
		int mPictureIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		if(mCursor.moveToFirst()){
			do {
				 // 获取图片的路径
				String path = mCursor.getString(mPictureIndex);
				// 获取该图片的父路径名
				File parentFile = new File(path).getParentFile();
				// A path with no parent directory is skipped; inside a do-while, continue still
				// runs moveToNext.
				if(parentFile == null ){
					continue;
				}
				String dirPath = parentFile.getAbsolutePath();
				// 存储对应关系
				if (mGruopMap.containsKey(dirPath)) {
					Photo mVideoInfo = new Photo(path);
					// The same Photo instance goes into the directory list and the all-photos
					// list.
					mGruopMap.get(dirPath).getPhotoList().add(mVideoInfo);
					mGruopMap.get(ALL_PHOTO_PATH).getPhotoList().add(mVideoInfo);
					continue;
				} else {
					PhotoFolder mImageFloder = new PhotoFolder();
					List<Photo> photoList = new ArrayList<Photo>();
					Photo mVideoInfo = new Photo(path);
					photoList.add(mVideoInfo);
					mImageFloder.setPhotoList(photoList);
					mImageFloder.setDirPath(dirPath);
					// The display name is the last path segment, e.g. "/sdcard/DCIM/Camera" gives
					// "Camera".
					mImageFloder.setName(dirPath.substring(dirPath.lastIndexOf(File.separator) + 1, dirPath.length()));
					mGruopMap.put(dirPath, mImageFloder);
					mGruopMap.get(ALL_PHOTO_PATH).getPhotoList().add(mVideoInfo);
				}
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return mGruopMap;
	}
}
