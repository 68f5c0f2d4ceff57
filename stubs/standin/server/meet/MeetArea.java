// Stand-in for the app's own API server (not available): the meeting paths.
package standin.server.meet;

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
 * key), getMeetingRoleByEmail, sendMeetReply and findMeetHistoryById. A call on a meeting the
 * caller is not a member of is refused. The older line's /app/meeting/eliminate removes a member
 * on the host's behalf and /app/meeting/findMeeting gives one meeting.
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
                for (String email : meets.addMembers(meeting, emails(request.requireParam("userlist")))) {
                    added.add(user(email));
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
                module.put("m_history", 1);
                module.put("m_user", admin ? 1 : 0);
                module.put("m_sharecontent", 1);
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
        server.secureRoute("/secret/findMeetHistoryById", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return meets.replies(meeting(request, "meetingId"));
            }
        });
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
