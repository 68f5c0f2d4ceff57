// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
