/*
 * Carries the result code of a change to a contact's note.
 */
package com.fendanix.hiibook.events;

/**
 * 修改联系人备注的返回事件：res_code 0 成功，1 失败
 */
public class PersonMarkInfoChangeEvent {

	public int res_code;

	public PersonMarkInfoChangeEvent(int res_code) {
		this.res_code = res_code;
	}
}
