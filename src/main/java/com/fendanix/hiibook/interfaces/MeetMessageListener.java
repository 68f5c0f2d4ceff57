package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;

import java.util.List;

public interface MeetMessageListener {
	/**
	 * 
	 * @param curUser  当前用户	
	 * @param meetList   后端返回  当前连天列表 
	 * @param isNew  是否是主动连接
	 */
	public void getMeets(UserLocal curUser,List<MeetingLinkLocal> meetList,boolean isNew);
	/**
	 * 
	 * @param curUser 当前用户
	 * @param meetList  后端返回的错误数据
	 * @param info  当前返回的信息
	 * @param ob  可以为空
	 */
	public void getMeetsError(UserLocal curUser,List<MeetingLinkLocal> meetList,String info,Object ob);
}
