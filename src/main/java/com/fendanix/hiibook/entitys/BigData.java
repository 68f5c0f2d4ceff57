/*
 * Re-exports the configured email domain array; both names refer to one array object.
 */
package com.fendanix.hiibook.entitys;

/**
 * 登录时自动补全的邮箱后缀，即 config.BigData.emailDomains
 */
public class BigData {

    public static final String[] AUTO_EMAILS = com.fendanix.hiibook.config.BigData.emailDomains;
}
