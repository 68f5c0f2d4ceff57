// Stand-in for the app's own API server (not available): the meeting paths.
package standin.server.meet;

import com.fendanix.hiibook.utils.FileTypeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;
import standin.server.accounts.Account;

/**
 * The /secret meeting paths (all need the login token): create (createNewMeeting,
 * createMeetingAndUser), members (findAllMeetUserById, addMeetUser, delMeetUser), dissolve
 * (delMeeting), updateMeetingTemp, updateMeetingTheme, updateMeetingThemeImg (its image: a storage
 * key), getMeetingRoleByEmail, sendMeetReply, the paged lists findMeetHistoryById, findAllMeetFileById
 * and findNotification, saveNotification, and the creator's permission paths getMeetingRoleModule,
 * updateMeetingRole, meetingRoleTransfer and updateMeetingUserModule. A call on a meeting the
 * caller is not a member of is refused. The older line's /app/meeting/eliminate removes a member
 * on the host's behalf and /app/meeting/findMeeting gives one meeting. The other members are
 * pushed what a member changes: members added (103), the image (105), the theme (106), made
 * permanent (109).
 */
public class MeetArea implements Area {

    private final MeetState meets;
    private final Gson gson = new Gson();
    private ApiServer server;

    public MeetArea(MeetState meets) {
        this.meets = meets;
    }

    @Override
    public void register(ApiServer server) {
        this.server = server;
        server.secureRoute("/secret/createNewMeeting", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return create(request, 0);
            }
        });
        server.secureRoute("/secret/createMeetingAndUser", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String isTemp = request.param("isTemp");
                return create(request, isTemp == null || isTemp.isEmpty() ? 0 : Integer.parseInt(isTemp));
            }
        });
        server.secureRoute("/secret/findAllMeetUserById", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
                for (String email : meeting.members()) {
                    Map<String, Object> user = user(email);
                    user.put("role", meeting.roleOf(email));
                    users.add(user);
                }
                return users;
            }
        });
        server.secureRoute("/secret/addMeetUser", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
                List<String> joined = meets.addMembers(meeting, emails(request.requireParam("userlist")));
                for (String email : joined) {
                    added.add(user(email));
                }
                // The members before them hear who joined; the new ones have their invitation.
                if (!added.isEmpty()) {
                    List<String> skipped = new ArrayList<String>(joined);
                    skipped.add(request.account().getEmail());
                    meets.tellMembers(meeting, skipped, 103, change(meeting, "userlist", added));
                }
                return added;
            }
        });
        server.secureRoute("/secret/delMeetUser", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                meets.removeMembers(meeting, request.account().getEmail(), emails(request.requireParam("userlist")));
                return null;
            }
        });
        // The older line's removal (form meetingId, email; no token): the host removes the member.
        server.route("/app/meeting/eliminate", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meets.find(Integer.parseInt(request.requireParam("meetingId")));
                if (meeting == null) {
                    throw new ApiException(1, "会议不存在");
                }
                List<String> gone = new ArrayList<String>();
                gone.add(request.requireParam("email"));
                meets.removeMembers(meeting, meeting.email, gone);
                return null;
            }
        });
        // The older line's look-up of one meeting (form meetingId; no token).
        server.route("/app/meeting/findMeeting", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meets.find(Integer.parseInt(request.requireParam("meetingId")));
                if (meeting == null) {
                    throw new ApiException(1, "会议不存在");
                }
                synchronized (meets) {
                    Map<String, Object> body = new LinkedHashMap<String, Object>();
                    body.put("meetingId", meeting.meetingId);
                    body.put("email", meeting.email);
                    body.put("theme", meeting.theme);
                    body.put("color", meeting.color);
                    body.put("themeImg", meeting.themeImg);
                    body.put("isTemp", meeting.isTemp);
                    body.put("sendTime", meeting.sendTime);
                    return body;
                }
            }
        });
        server.secureRoute("/secret/delMeeting", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                meets.dissolve(meeting(request, "meetingId"), request.account().getEmail());
                return null;
            }
        });
        server.secureRoute("/secret/updateMeetingTemp", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                synchronized (meets) {
                    meeting.isTemp = 0;
                }
                tellOthers(request, meeting, 109, change(meeting, "isTemp", 0));
                return null;
            }
        });
        server.secureRoute("/secret/updateMeetingTheme", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                String theme = request.requireParam("theme");
                synchronized (meets) {
                    meeting.theme = theme;
                }
                tellOthers(request, meeting, 106, change(meeting, "theme", theme));
                return null;
            }
        });
        server.secureRoute("/secret/updateMeetingThemeImg", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                String themeImg = request.requireParam("themeImg");
                synchronized (meets) {
                    meeting.themeImg = themeImg;
                }
                tellOthers(request, meeting, 105, change(meeting, "themeImg", themeImg));
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("meetingId", meeting.meetingId);
                body.put("themeImg", themeImg);
                return body;
            }
        });
        server.secureRoute("/secret/getMeetingRoleByEmail", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingid");
                String role = meeting.roleOf(request.account().getEmail());
                boolean admin = !MeetState.USER.equals(role);
                Map<String, Object> roleJson = new LinkedHashMap<String, Object>();
                roleJson.put("role", role);
                Map<String, Object> module = new LinkedHashMap<String, Object>();
                module.put("m_history", meeting.module(request.account().getEmail(), "m_history"));
                module.put("m_user", admin ? 1 : 0);
                module.put("m_sharecontent", meeting.module(request.account().getEmail(), "m_sharecontent"));
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("role", roleJson);
                body.put("module", module);
                return body;
            }
        });
        server.secureRoute("/secret/sendMeetReply", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return sendReply(request);
            }
        });
        // One page of the history, newest page first; a member without the history right gets 2.
        server.secureRoute("/secret/findMeetHistoryById", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                if (meeting.module(request.account().getEmail(), "m_history") == 0) {
                    throw new ApiException(2, "没有查看历史记录的权限");
                }
                List<Object> items = new ArrayList<Object>();
                for (MeetState.Reply reply : newestFirst(meets.replies(meeting))) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("reply", reply);
                    item.put("users", user(reply.email));
                    if (reply.type == 3) {
                        item.put("medias", MeetState.media(reply));
                    } else if (reply.annexFile != null) {
                        item.put("files", annex(reply));
                    }
                    items.add(item);
                }
                return page(request, items, "replylist");
            }
        });
        // The meeting's files: the annexes of its replies (not voice), newest first.
        server.secureRoute("/secret/findAllMeetFileById", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                List<Object> files = new ArrayList<Object>();
                for (MeetState.Reply reply : newestFirst(meets.replies(meeting(request, "meetingId")))) {
                    if (reply.type != 3 && reply.annexFile != null) {
                        files.add(annex(reply));
                    }
                }
                return page(request, files, "filelist");
            }
        });
        server.secureRoute("/secret/findNotification", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return page(request, new ArrayList<Object>(newestFirst(meets.notices(meeting(request, "meetingId")))),
                        "notifyList");
            }
        });
        server.secureRoute("/secret/saveNotification", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                // Notices are the creator's (the app shows each as the creator's).
                if (!MeetState.key(meeting.email).equals(MeetState.key(request.account().getEmail()))) {
                    throw new ApiException(3, "只有创建人可以发布公告");
                }
                return meets.addNotice(meeting, request.account().getEmail(),
                        request.requireParam("title"), request.requireParam("content"));
            }
        });
        // Every member's role and rights (the creator's permission overview).
        server.secureRoute("/secret/getMeetingRoleModule", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                MeetState.Meeting meeting = meeting(request, "meetingId");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                synchronized (meets) {
                    for (String email : meeting.members()) {
                        Map<String, Object> member = new LinkedHashMap<String, Object>();
                        member.put("email", email);
                        member.put("role", meeting.roleOf(email));
                        for (String mcode : MeetState.MODULES) {
                            member.put(mcode, meeting.module(email, mcode));
                        }
                        list.add(member);
                    }
                }
                return list;
            }
        });
        server.secureRoute("/secret/updateMeetingRole", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                meets.setAdmins(meeting(request, "meetingid"), request.account().getEmail(),
                        emails(request.param("emailList")));
                return null;
            }
        });
        server.secureRoute("/secret/meetingRoleTransfer", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                meets.transfer(meeting(request, "meetingid"), request.account().getEmail(),
                        request.requireParam("toemail"));
                return null;
            }
        });
        server.secureRoute("/secret/updateMeetingUserModule", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                meets.setModule(meeting(request, "meetingid"), request.account().getEmail(),
                        request.requireParam("mcode"), emails(request.param("emailList")));
                return null;
            }
        });
    }

    private static final int PAGE_SIZE = 20;

    /** {counts: the number of pages, pagenum, key: the page's items}; pageNum 1 unless given. */
    private static Map<String, Object> page(ApiRequest request, List<Object> items, String key) {
        String asked = request.param("pageNum");
        int pageNum = asked == null || asked.isEmpty() ? 1 : Integer.parseInt(asked);
        int from = Math.min((pageNum - 1) * PAGE_SIZE, items.size());
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("counts", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        body.put("pagenum", pageNum);
        body.put(key, items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
        return body;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        java.util.Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> annex(MeetState.Reply reply) {
        Map<String, Object> annex = new LinkedHashMap<String, Object>();
        annex.put("annexsId", reply.replyId);
        annex.put("meetingId", reply.meetingId);
        annex.put("replyId", reply.replyId);
        annex.put("annexName", reply.fileName);
        annex.put("annexPath", reply.annexFile);
        annex.put("length", reply.length);
        annex.put("fileType", reply.fileType);
        annex.put("time", reply.replyTime);
        return annex;
    }

    private Object create(ApiRequest request, int isTemp) throws ApiException {
        String creator = request.account().getEmail();
        String theme = request.requireParam("theme");
        String userList = request.param("userList");
        List<String> members = userList == null || userList.isEmpty() ? new ArrayList<String>() : emails(userList);
        MeetState.Meeting meeting = meets.create(creator, theme, request.param("color"), request.param("themeImg"),
                isTemp, members);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meetingId", meeting.meetingId);
        body.put("timeLong", meeting.sendTime);
        if (meeting.themeImg != null && !meeting.themeImg.isEmpty()) {
            body.put("themeImg", meeting.themeImg);
        }
        return body;
    }

    private Object sendReply(ApiRequest request) throws ApiException {
        MeetState.Meeting meeting = meeting(request, "meetingId");
        MeetState.Reply reply = new MeetState.Reply();
        reply.email = request.account().getEmail();
        reply.toEmail = request.param("toEmail");
        reply.replyContent = request.param("replyContent");
        reply.type = Integer.parseInt(request.requireParam("types"));
        reply.phoneType = request.param("phoneType");
        reply.annexFile = request.param("annexFile");
        reply.fileName = request.param("fileName");
        reply.length = request.param("length");
        if (reply.fileName != null) {
            reply.fileType = FileTypeUtil.getFileType(reply.fileName);
        }
        if (request.param("recordTimes") != null) {
            reply.recordTimes = Integer.parseInt(request.param("recordTimes"));
        }
        if (reply.type == 1 && (reply.replyContent == null || reply.replyContent.isEmpty())) {
            throw new ApiException(1, "replyContent is required");
        }
        meets.addReply(meeting, reply, user(reply.email));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("replyId", reply.replyId);
        body.put("replyTime", reply.replyTime);
        return body;
    }

    /** The push body of a change: the meeting's id and the field that changed. */
    private static Map<String, Object> change(MeetState.Meeting meeting, String field, Object value) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meetingId", meeting.meetingId);
        body.put(field, value);
        return body;
    }

    /** Tells the members other than the caller of the caller's change. */
    private void tellOthers(ApiRequest request, MeetState.Meeting meeting, int code, Map<String, Object> body) {
        List<String> skipped = new ArrayList<String>();
        skipped.add(request.account().getEmail());
        meets.tellMembers(meeting, skipped, code, body);
    }

    private MeetState.Meeting meeting(ApiRequest request, String name) throws ApiException {
        int meetingId;
        try {
            meetingId = Integer.parseInt(request.requireParam(name));
        } catch (NumberFormatException e) {
            throw new ApiException(1, name + " is not a number");
        }
        return meets.memberMeeting(meetingId, request.account().getEmail());
    }

    private List<String> emails(String json) throws ApiException {
        try {
            List<String> emails = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            return emails == null ? new ArrayList<String>() : emails;
        } catch (JsonParseException e) {
            throw new ApiException(1, "userlist is not a JSON list of addresses");
        }
    }

    /**
     * The member as the app reads it: email, userName, portraitPath and ishi (1 for a user of the
     * app, 0 for a mail address only).
     */
    private Map<String, Object> user(String email) {
        Account account = server.accounts().find(email);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("email", account == null ? email : account.getEmail());
        user.put("userName", account == null ? email.substring(0, Math.max(email.indexOf('@'), 0)) : account.getUserName());
        user.put("portraitPath", account == null ? "" : account.getPortraitPath());
        user.put("ishi", account == null ? 0 : 1);
        return user;
    }
}
