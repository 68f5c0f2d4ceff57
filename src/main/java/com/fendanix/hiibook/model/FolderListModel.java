/*
 * Groups Folders under a name, with a selection flag, an unread count and a list of folder ids.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.Folders;

import java.util.ArrayList;
import java.util.List;

public class FolderListModel {
    /**
     * folders has no setter; callers fill it through the list that getFolders returns.
     */
    private List<Folders> folders = new ArrayList<>();
    private String name;
    public boolean isSelected=false;
    public int unReadNum=0;

    private List<Integer> folderIds = new ArrayList<>();

    public List<Folders> getFolders() {
        return folders;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolderIds(List<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public List<Integer> getFolderIds() {
        return folderIds;
    }

    public Integer[] getFolderIdsArray() {
        // Copies the ids into an Integer array of exact size; for example ids [3, 7] give {3, 7}.
        Integer[] arr = new Integer[folderIds.size()];
        folderIds.toArray(arr);
        return arr;
    }

}
