/*
 * Holds a folder's id, name, update fields, visible limit and unread count.
 */
package com.fendanix.hiibook.model;

public class EmailFoler {
  public String folderId;
  public String folderName;
  public String lastUpdated;
  public String lastpdated;
  public int visibleLimit;
  public String unreadCount;

}
