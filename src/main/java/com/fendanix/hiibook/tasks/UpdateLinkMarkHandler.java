/*
 * Saves a contact mark to the current user's database, or updates the stored mark for the same
 * hostEmail and toemail pair.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.ContactMark;

public class UpdateLinkMarkHandler implements BaseHandler {

    private Context context;
    private ContactMark contactMark;

    public UpdateLinkMarkHandler(Context context,ContactMark contactMark){
        this.context = context;
        this.contactMark = contactMark;
    }

    @Override
    public void execute() {
        // A null mark does nothing; a DbException is printed and the write is dropped.
        if(contactMark != null){
            try {
                ContactMark contactMarkCache = ((MyApplication)context).getCurrentDbUtils().findFirst(Selector.from(ContactMark.class).where("hostEmail","=",contactMark.getHostEmail()).and("toemail", "=", contactMark.getToemail()));
                // With no stored row for the pair, the new mark is saved as is. Otherwise only
                // rname, filename, imgKey and describes are copied onto the stored row, so its
                // other columns keep their stored values.
                if(contactMarkCache == null){
                    ((MyApplication)context).getCurrentDbUtils().save(contactMark);
                }else{
                    contactMarkCache.setRname(contactMark.getRname());
                    contactMarkCache.setFilename(contactMark.getFilename());
                    contactMarkCache.setImgKey(contactMark.getImgKey());
                    contactMarkCache.setDescribes(contactMark.getDescribes());
                    ((MyApplication)context).getCurrentDbUtils().saveOrUpdate(contactMarkCache);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
