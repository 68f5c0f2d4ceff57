/*
 * One advert entry of string fields; isDelete defaults to false.
 */
package com.fendanix.hiibook.model;

public class MainAdvertItem {

    public String id;
    public String name;
    public String type;
    public String content;
    public String url;
    public boolean isDelete = false;
}
