/*
 * Keeps per-user top flags in the application database: one TopSetEntity per host email, theme and
 * type, and one TopSetMeetEntity per host email and meeting id. The getters return the stored row
 * or, when none exists or the query fails, a new unsaved entity with top false and the current
 * time. Callers can then change isTop and pass that entity to the matching update method. An
 * update with top false deletes the matching rows; with top true it inserts the entity or marks
 * the existing row.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.TopSetMeetEntity;
import com.fendanix.hiibook.utils.Log;

public class TopSetController {

    private final static String TAG = "TopSetController";
    private static TopSetController instance;
    /**
     * Context from the first getInstance call; later arguments are ignored. It must be the
     * MyApplication instance, since every database call casts it, and any other context type
     * throws ClassCastException.
     */
    private Context context;

    private TopSetController(Context context) {
        this.context = context;
    }

    public static TopSetController getInstance(Context context) {
        if (instance == null) {
            instance = new TopSetController(context);
        }
        return instance;
    }

    public TopSetEntity getTopSetEntity(String myEmail, int type, String theme) {
        TopSetEntity topSetEntity = null;
        try {
            // Looks up by theme, type and host email. A DbException is only printed, and the
            // default-entity path below then runs.
            topSetEntity = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(TopSetEntity.class).
                    where("theme", "=", theme).
                    and("type", "=", type).
                    and("hostEmail", "=", myEmail));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (topSetEntity == null) {
            // Not saved here; it reaches the database only if it is passed to updateTopSetEntity
            // with top set to true.
            topSetEntity = new TopSetEntity();
            topSetEntity.setHostEmail(myEmail);
            topSetEntity.setTop(false);
            topSetEntity.setType(type);
            topSetEntity.setTheme(theme);
            topSetEntity.setTime(System.currentTimeMillis());
        }
        return topSetEntity;
    }

    public TopSetMeetEntity getTopSetMeetEntity(String myEmail, int meetingId) {
        TopSetMeetEntity topSetEntity = null;
        try {
            topSetEntity = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(TopSetMeetEntity.class).
                    where("meetingId", "=", meetingId).
                    and("hostEmail", "=", myEmail));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (topSetEntity == null) {
            topSetEntity = new TopSetMeetEntity();
            topSetEntity.setHostEmail(myEmail);
            topSetEntity.setTop(false);
            topSetEntity.setMeetingId(meetingId);
            topSetEntity.setTime(System.currentTimeMillis());
        }
        return topSetEntity;
    }

    public void updateTopSetEntity(TopSetEntity topSetEntity) {
        if (topSetEntity != null) {
            Log.info(TAG, "updateTopSetEntity ");
            try {
                // An unset flag removes every row for this email, theme and type rather than
                // storing a false row, so a missing row and false mean the same thing.
                if (!topSetEntity.isTop()) {
                    ((MyApplication) context).getCurrentDbUtils().delete(TopSetEntity.class,
                            WhereBuilder.b("hostEmail", "=", topSetEntity.getHostEmail()).
                                    and("theme", "=", topSetEntity.getTheme()).
                                    and("type", "=", topSetEntity.getType()));
                } else {
                    TopSetEntity topSetEntitySave = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(TopSetEntity.class).
                            where("hostEmail", "=", topSetEntity.getHostEmail()).
                            and("theme", "=", topSetEntity.getTheme()).
                            and("type", "=", topSetEntity.getType()));
                    // An existing row is rewritten only when it was not already top, so its stored
                    // time is left unchanged. When no row exists, the given entity is saved as a
                    // new one.
                    if (topSetEntitySave != null) {
                        if (!topSetEntitySave.isTop()) {
                            topSetEntitySave.setTop(true);
                            ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(topSetEntitySave);
                        }
                    } else {
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(topSetEntity);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateTopSetMeetEntity(TopSetMeetEntity topSetMeetEntity) {
        if (topSetMeetEntity != null) {
            Log.info(TAG, "updateTopSetMeetEntity ");
            try {
                // Same rule as updateTopSetEntity, keyed by host email and meeting id.
                if (!topSetMeetEntity.isTop()) {
                    ((MyApplication) context).getCurrentDbUtils().delete(TopSetMeetEntity.class,
                            WhereBuilder.b("hostEmail", "=", topSetMeetEntity.getHostEmail()).
                                    and("meetingId", "=", topSetMeetEntity.getMeetingId()));
                } else {
                    TopSetMeetEntity topSetMeetEntitySave = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(TopSetMeetEntity.class).
                            where("hostEmail", "=", topSetMeetEntity.getHostEmail()).
                            and("meetingId", "=", topSetMeetEntity.getMeetingId()));
                    if (topSetMeetEntitySave != null) {
                        if (!topSetMeetEntitySave.isTop()) {
                            topSetMeetEntitySave.setTop(true);
                            ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(topSetMeetEntitySave);
                        }
                    } else {
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(topSetMeetEntity);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

}
