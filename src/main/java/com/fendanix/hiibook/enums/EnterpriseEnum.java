/*
 * Two editions, personal and company, whose ordinals are 0 and 1.
 */
package com.fendanix.hiibook.enums;

/**
 * 用于区分个人or企业版
 */
public enum EnterpriseEnum {

	personal,company;

}
