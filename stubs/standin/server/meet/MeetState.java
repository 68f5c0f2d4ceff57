// Stand-in for the app's own API server (not available): the meetings, their members and replies.
package standin.server.meet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.ApiException;

/**
 * The meetings in memory. A member's role is SUPER_ADMIN (the creator), ADMIN or USER. What a
 * member should be told (a reply of another member, an invitation, a removal) is kept as the push
 * message the app's push channel carries ({"code","body",...} text), until the member takes it.
 */
public class MeetState {

    public static final String SUPER_ADMIN = "SUPER_ADMIN";
    public static final String ADMIN = "ADMIN";
    public static final String USER = "USER";

    /**
     * One meeting; members keep their order of joining, keyed by lower-case email.
     */
    public static class Meeting {
        public final int meetingId;
        public String email;
        public String theme;
        public String color;
        public String themeImg;
        public int isTemp;
        public final long sendTime;
        final Map<String, String> roles = new LinkedHashMap<String, String>();
        final List<Reply> replies = new ArrayList<Reply>();
        final Map<String, Map<String, Integer>> modules = new LinkedHashMap<String, Map<String, Integer>>();
        final List<Notice> notices = new ArrayList<Notice>();

        Meeting(int meetingId, long sendTime) {
            this.meetingId = meetingId;
            this.sendTime = sendTime;
        }

        public List<String> members() {
            return new ArrayList<String>(roles.keySet());
        }

        public String roleOf(String email) {
            return roles.get(key(email));
        }

        /**
         * The member's right (m_user, m_history or m_sharecontent) as the permission screens set
         * it: 0 for the members listed last, 1 for the others and before any setting.
         */
        public int module(String email, String mcode) {
            Map<String, Integer> m = modules.get(key(email));
            return m == null || !m.containsKey(mcode) ? 1 : m.get(mcode);
        }
    }

    /**
     * One notice as /secret/saveNotification stored it.
     */
    public static class Notice {
        public String notifyId;
        public int meetingId;
        public String email;
        public String title;
        public String content;
        public long time;
    }

    public static final List<String> MODULES = java.util.Arrays.asList("m_user", "m_history", "m_sharecontent");

    /**
     * One reply as /secret/sendMeetReply stored it.
     */
    public static class Reply {
        public int replyId;
        public int meetingId;
        public String email;
        public String toEmail;
        public String replyContent;
        public int type;
        public String phoneType;
        public long replyTime;
        public String annexFile;
        public String fileName;
        public String length;
        /** The attachment's type (FileTypeUtil's codes), as the sender's file name gives it. */
        public int fileType;
        public int recordTimes;
    }

    private final Map<Integer, Meeting> meetings = new LinkedHashMap<Integer, Meeting>();
    private final Map<String, List<Map<String, Object>>> pushes = new LinkedHashMap<String, List<Map<String, Object>>>();
    private int nextMeetingId = 1;
    private int nextReplyId = 1;
    private int nextNoticeId = 1;

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A new meeting with the creator as SUPER_ADMIN and the other addresses as USER.
     */
    public synchronized Meeting create(String creator, String theme, String color, String themeImg, int isTemp,
                                       List<String> members) {
        Meeting meeting = new Meeting(nextMeetingId++, System.currentTimeMillis());
        meeting.email = creator;
        meeting.theme = theme;
        meeting.color = color;
        meeting.themeImg = themeImg;
        meeting.isTemp = isTemp;
        meeting.roles.put(key(creator), SUPER_ADMIN);
        meetings.put(meeting.meetingId, meeting);
        addMembers(meeting, members);
        return meeting;
    }

    /**
     * Adds the addresses that are not members yet and returns them; each is sent the invitation
     * (code 1).
     */
    public synchronized List<String> addMembers(Meeting meeting, List<String> emails) {
        List<String> added = new ArrayList<String>();
        for (String email : emails) {
            if (email == null || email.trim().isEmpty() || meeting.roles.containsKey(key(email))) {
                continue;
            }
            meeting.roles.put(key(email), USER);
            added.add(key(email));
            Map<String, Object> invite = new LinkedHashMap<String, Object>();
            invite.put("meetingId", meeting.meetingId);
            invite.put("email", meeting.email);
            invite.put("theme", meeting.theme);
            invite.put("color", meeting.color);
            invite.put("themeImg", meeting.themeImg);
            invite.put("isTemp", meeting.isTemp);
            invite.put("sendTime", meeting.sendTime);
            push(key(email), 1, invite);
        }
        return added;
    }

    /**
     * The meeting if the caller is one of its members; an unknown meeting gets code 1, a
     * non-member 2.
     */
    public synchronized Meeting memberMeeting(int meetingId, String caller) throws ApiException {
        Meeting meeting = meetings.get(meetingId);
        if (meeting == null) {
            throw new ApiException(1, "会议不存在");
        }
        if (!meeting.roles.containsKey(key(caller))) {
            throw new ApiException(2, "不是会议成员");
        }
        return meeting;
    }

    public synchronized Meeting find(int meetingId) {
        return meetings.get(meetingId);
    }

    /**
     * Removes members: anyone may remove themself (quit), only an admin may remove others, and
     * the creator cannot be removed. Each removed member is told (code 104).
     */
    public synchronized void removeMembers(Meeting meeting, String caller, List<String> emails) throws ApiException {
        String callerRole = meeting.roleOf(caller);
        for (String email : emails) {
            boolean self = key(email).equals(key(caller));
            if (!self && USER.equals(callerRole)) {
                throw new ApiException(3, "没有删除成员的权限");
            }
            if (SUPER_ADMIN.equals(meeting.roleOf(email))) {
                throw new ApiException(4, "不能删除会议创建人");
            }
        }
        for (String email : emails) {
            meeting.modules.remove(key(email));
            if (meeting.roles.remove(key(email)) != null) {
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("meetingId", meeting.meetingId);
                List<String> gone = new ArrayList<String>();
                gone.add(key(email));
                body.put("userlist", gone);
                for (String member : meeting.roles.keySet()) {
                    push(member, 104, body);
                }
                push(key(email), 104, body);
            }
        }
    }

    /**
     * Only the creator may dissolve; the other members are told (code 102).
     */
    public synchronized void dissolve(Meeting meeting, String caller) throws ApiException {
        if (!SUPER_ADMIN.equals(meeting.roleOf(caller))) {
            throw new ApiException(3, "只有创建人可以解散会议");
        }
        meetings.remove(meeting.meetingId);
        for (String member : meeting.roles.keySet()) {
            if (!member.equals(key(caller))) {
                push(member, 102, meeting.meetingId);
            }
        }
    }

    /**
     * Stores a reply and tells the other members (code 3, the IoMeetingRly the app reads); a voice
     * reply (type 3) goes with its recording as mediaemail, a file reply with meetingannexs.
     */
    public synchronized Reply addReply(Meeting meeting, Reply reply, Map<String, Object> sender) {
        reply.replyId = nextReplyId++;
        reply.meetingId = meeting.meetingId;
        reply.replyTime = System.currentTimeMillis();
        meeting.replies.add(reply);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("user", sender);
        body.put("meetingReply", reply);
        if (reply.type == 3) {
            body.put("mediaemail", media(reply));
        } else if (reply.annexFile != null) {
            Map<String, Object> annex = new LinkedHashMap<String, Object>();
            annex.put("annexPath", reply.annexFile);
            annex.put("annexName", reply.fileName);
            annex.put("fileType", reply.fileType);
            body.put("meetingannexs", annex);
        }
        for (String member : meeting.roles.keySet()) {
            if (!member.equals(key(reply.email))) {
                push(member, 3, body);
            }
        }
        return reply;
    }

    private static void requireSuperAdmin(Meeting meeting, String caller) throws ApiException {
        if (!SUPER_ADMIN.equals(meeting.roleOf(caller))) {
            throw new ApiException(3, "只有创建人可以分配权限");
        }
    }

    /**
     * The creator names the admins: the listed members become ADMIN, the other members USER.
     */
    public synchronized void setAdmins(Meeting meeting, String caller, List<String> admins) throws ApiException {
        requireSuperAdmin(meeting, caller);
        List<String> keys = new ArrayList<String>();
        for (String email : admins) {
            keys.add(key(email));
        }
        for (Map.Entry<String, String> member : meeting.roles.entrySet()) {
            if (!SUPER_ADMIN.equals(member.getValue())) {
                member.setValue(keys.contains(member.getKey()) ? ADMIN : USER);
            }
        }
    }

    /**
     * The creator hands the meeting to another member and becomes a plain member.
     */
    public synchronized void transfer(Meeting meeting, String caller, String to) throws ApiException {
        requireSuperAdmin(meeting, caller);
        if (meeting.roleOf(to) == null || key(to).equals(key(caller))) {
            throw new ApiException(2, "不是会议成员");
        }
        meeting.roles.put(key(to), SUPER_ADMIN);
        meeting.roles.put(key(caller), USER);
    }

    /**
     * The creator sets one right: the listed members get 0, the other members 1.
     */
    public synchronized void setModule(Meeting meeting, String caller, String mcode, List<String> listed)
            throws ApiException {
        requireSuperAdmin(meeting, caller);
        if (!MODULES.contains(mcode)) {
            throw new ApiException(1, "mcode is not one of " + MODULES);
        }
        List<String> keys = new ArrayList<String>();
        for (String email : listed) {
            keys.add(key(email));
        }
        for (String member : meeting.roles.keySet()) {
            Map<String, Integer> m = meeting.modules.get(member);
            if (m == null) {
                m = new LinkedHashMap<String, Integer>();
                meeting.modules.put(member, m);
            }
            m.put(mcode, keys.contains(member) ? 0 : 1);
        }
    }

    /**
     * Stores a notice and tells the other members (code 4).
     */
    public synchronized Notice addNotice(Meeting meeting, String caller, String title, String content) {
        Notice notice = new Notice();
        notice.notifyId = "" + nextNoticeId++;
        notice.meetingId = meeting.meetingId;
        notice.email = caller;
        notice.title = title;
        notice.content = content;
        notice.time = System.currentTimeMillis();
        meeting.notices.add(notice);
        for (String member : meeting.roles.keySet()) {
            if (!member.equals(key(caller))) {
                push(member, 4, notice);
            }
        }
        return notice;
    }

    public synchronized List<Notice> notices(Meeting meeting) {
        return new ArrayList<Notice>(meeting.notices);
    }

    public synchronized List<Reply> replies(Meeting meeting) {
        return new ArrayList<Reply>(meeting.replies);
    }

    /**
     * The meetings the address is a member of.
     */
    public synchronized List<Meeting> meetingsOf(String email) {
        List<Meeting> list = new ArrayList<Meeting>();
        for (Meeting meeting : meetings.values()) {
            if (meeting.roles.containsKey(key(email))) {
                list.add(meeting);
            }
        }
        return list;
    }

    /**
     * Tells the members not listed in skipped (the member who made the change, the ones it added)
     * of a change to the meeting: members added (code 103), its image (105), its theme (106), made
     * permanent (109).
     */
    public synchronized void tellMembers(Meeting meeting, List<String> skipped, int code, Object body) {
        List<String> keys = new ArrayList<String>();
        for (String email : skipped) {
            keys.add(key(email));
        }
        for (String member : meeting.roles.keySet()) {
            if (!keys.contains(member)) {
                push(member, code, body);
            }
        }
    }

    private void push(String email, int code, Object body) {
        List<Map<String, Object>> list = pushes.get(email);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            pushes.put(email, list);
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("code", code);
        message.put("body", body);
        message.put("time", System.currentTimeMillis());
        list.add(message);
    }

    /** A voice reply's media record, as the push and the history carry it. */
    static Map<String, Object> media(Reply reply) {
        Map<String, Object> media = new LinkedHashMap<String, Object>();
        media.put("meetingId", reply.meetingId);
        media.put("replyId", reply.replyId);
        media.put("email", reply.email);
        media.put("filePath", reply.annexFile);
        media.put("recordTimes", reply.recordTimes);
        media.put("sendTime", reply.replyTime);
        return media;
    }

    /**
     * Takes the push messages waiting for the address, oldest first, as {code, body, time} maps
     * (the push channel sends body as JSON text).
     */
    public synchronized List<Map<String, Object>> takePushes(String email) {
        List<Map<String, Object>> list = pushes.remove(key(email));
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }
}
