/*
 * Chooses which DatabaseUpateManager column additions run for a given starting schema version, and
 * opens every stored user's database. Both upgrade methods switch on oldVersion with no breaks
 * between cases, so a case runs its own step and every step listed below it.
 */
package com.fendanix.hiibook.utils.db;

import com.lidroid.xutils.DbUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public class DatabaseUpdate {
	public static boolean enterpriseUpgraded = false;

	/**
	 * For example, oldVersion 4 adds the temp and delete columns, sets enterpriseUpgraded and adds
	 * the enterprise column. Versions outside 1 to 5 change nothing.
	 */
	public static void upgradeFrom(DbUtils dbUtils, int oldVersion, int newVersion) {

		  switch (oldVersion) {
		  case 1:
			  DatabaseUpateManager.getInstance().addFlagStarColumn(dbUtils);
		  case 2:
			  DatabaseUpateManager.getInstance().addOpenidColumn(dbUtils);
		  case 3:
			  DatabaseUpateManager.needUpdate860Msg = true;
			  DatabaseUpateManager.getInstance().addMeetingPermissionColumns(dbUtils);
		  case 4:
			  //标记删除
			  DatabaseUpateManager.getInstance().addTempAndDeleteColumns(dbUtils);
		  case 5:
			  //userLocal enterpise 添加一个是否是企业版字段
			  enterpriseUpgraded = true;
			  DatabaseUpateManager.getInstance().addEnterpriseColumn(dbUtils);
		  default:
		     break;
		  }
	}
	
	
	/**
	 * oldVersion 10 adds openid and then the enterprise column; 11 adds only the enterprise
	 * column.
	 */
	public static void upgradeFromVersion10(DbUtils dbUtils, int oldVersion, int newVersion) {

		  switch (oldVersion) {
		  case 10:
			  // openApi
			  DatabaseUpateManager.getInstance().addOpenidColumn(dbUtils);
		  case 11:
			  //添加企业版标识
			  DatabaseUpateManager.getInstance().addEnterpriseColumn(dbUtils);

		  default:
		     break;
		  }
	}

public static void openAllUserDatabases(){
		
		//获取用户邮箱列表，并且循环打开数据库，避免数据库重复打开被关闭
		List<UserLocal> userLocals = CommonDbController.getInstance().getAllUsers();
		if(userLocals!=null){
			for(UserLocal userLocal:userLocals){
				MyApplication.getInstance().getDbUtilsByUser(userLocal);
			}
		}
	}
}
