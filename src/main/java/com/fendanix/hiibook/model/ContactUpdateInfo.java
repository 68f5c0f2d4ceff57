package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;

/**
 * One contact of the server's contact list update (/secret/findContactViewList, see
 * ContactsUpdateList). The names follow the JSON: userEmail is the owner of the address book,
 * toemail the contact. ContactsController splits each entry into the address book row, the link
 * user and the owner's private mark.
 */
public class ContactUpdateInfo {
    private String userEmail;
    private String toemail;
    private String userName;
    private String rname;
    private String groupCode;
    private int isdeleted;
    private String portraitPath;
    private String thumbnail;
    private String signature;
    private String imgKey;
    private String filename;
    private String describes;

    /**
     * The address book row: the contact's email, the remark name as its name, its picture and
     * group.
     */
    public ContactsInfo generateContactsInfo() {
        ContactsInfo contactsInfo = new ContactsInfo();
        contactsInfo.setEmail(toemail);
        contactsInfo.setUserName(rname);
        contactsInfo.setHeadIcon(portraitPath);
        contactsInfo.setGroupCode(groupCode);
        contactsInfo.setIsdeleted(isdeleted);
        return contactsInfo;
    }

    /**
     * The contact as a link user; the remark name becomes its mark name.
     */
    public LinkUser generateLinkUser() {
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(toemail);
        linkUser.setUserName(userName);
        linkUser.setMarkName(rname);
        linkUser.setPortraitPath(portraitPath);
        linkUser.setThumbnail(thumbnail);
        linkUser.setSignature(signature);
        return linkUser;
    }

    /**
     * The owner's private mark on the contact.
     */
    public ContactMark generateContactMark() {
        ContactMark contactMark = new ContactMark();
        contactMark.setHostEmail(userEmail);
        contactMark.setToemail(toemail);
        contactMark.setRname(rname);
        contactMark.setImgKey(imgKey);
        contactMark.setFilename(filename);
        contactMark.setDescribes(describes);
        return contactMark;
    }
}
