/*
 * Serializable contact summary carried by DiscoveryPost: siteUrl, portrait path, name, email and
 * company name.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;

public class DContacts implements Serializable{
    public String siteUrl;//站点拼装地址
    public String portraitPath;
    public String rname;
    public String email;
    public String companyName; //所属公司名称
}
