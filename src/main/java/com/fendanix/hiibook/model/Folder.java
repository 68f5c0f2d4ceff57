/*
 * Holds only a folder id and a folder name, both strings.
 */
package com.fendanix.hiibook.model;

public class Folder {
  public String folderId;
  public String folderName;

}
