package com.fendanix.hiibook.config;

/**
 * SP存储key定义类
 */

public class SpConstant {

    /**
     * 首次会议消息免打扰
     */
    public static final String meetMsgSilentKey="SP_FIRST_MEETMSG_SILENT_KEY";

    /**
     * 首次会议设置免打扰
     */
    public static final String meetTopSetSilentKey="SP_FIRST_MEETTOPSET_SILENT_KEY";

    /**
     * 首次显示邮件拒信查看
     */
    public static final String emailRefuseSilentKey="SP_FIRST_EMAILREFUSE_SILENT_KEY";

    /**
     * 检查登录token
     */
    public static final String checkLoginTokenKey="SP_CHECK_LOGIN_TOKEN_KEY";

    /**
     * 首页顶部推荐
     */
    public static final String mainTopAdvertKey="SP_MAIN_TOP_ADVERT_KEY";
}
