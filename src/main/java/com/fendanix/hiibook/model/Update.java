/*
 * Wraps an UpdateInfo body; as a non-static inner class, each UpdateInfo needs an enclosing Update
 * instance.
 */
package com.fendanix.hiibook.model;

public class Update extends BaseApiModel {

    public UpdateInfo body;

    public class UpdateInfo {
        public int versionCode;
        public String updateLog;
        public int isForceUpdate;
        public String versionName;
        public String downloadUrl;
        public String updateTime;
    }
}
