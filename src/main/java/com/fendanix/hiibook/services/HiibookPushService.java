/*
 * Keeps a socket.io push connection open for the signed-in user and turns server pushes into local
 * work items. onStartCommand connects only when the user's status is 1 and the screen is on. Once
 * connected, the socket logs in, acknowledges message ids and hands each decoded payload to
 * ServerDataHandler on the application's task worker. Connectivity, screen and sign-out broadcasts
 * restart or drop the connection through startService. After a socket error, a Handler re-enters
 * onStartCommand after a delay. connectState, screenOn and currentUser are shared between the main
 * thread, the socket callbacks and the worker threads the callbacks start.
 */
package com.fendanix.hiibook.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.controller.MeetMsgController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetAllInfoEvent;
import com.fendanix.hiibook.model.MeetAllSyncModel;
import com.fendanix.hiibook.model.jsonbean.IoMeetingRly;
import com.fendanix.hiibook.model.netclient.bean.EmailMsgView;
import com.fendanix.hiibook.model.netclient.bean.MeetingDelPersonBean;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;
import com.fendanix.hiibook.model.netclient.bodys.User;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service; all reconnection paths end in onStartCommand, which rereads the
 * current user before connecting.
 */
public class HiibookPushService extends Service {
    private final static String logTag="HiibookPushService";
    private SocketIO socket;
    /**
     * Last state reported by onConnectState; 6 is the starting value and is set again on network
     * loss or a failed connect. Values 0 to 3 mean a connection is under way or up, so
     * connectSocket skips reconnecting.
     */
    private int connectState=6;
    /**
     * Cached by isNetworkAvailable on each call.
     */
    private NetworkInfo networkInfo;
    /**
     * Tracks the screen from broadcasts. When false, onStartCommand does not connect and error
     * retries wait 35 s instead of 10 s.
     */
    private boolean screenOn=true;
    private ConnectivityManager connectivityManager;
    /**
     * Refreshed on every onStartCommand from MyApplication; may be null when nobody is signed in,
     * which the callbacks check before using it.
     */
    private UserLocal currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver covers network changes, the two app-specific restart and sign-out actions,
        // and the three screen events; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.fendanix.hiibook.serviceRestart");
        filter.addAction("com.fendanix.hiibook.user.out");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(actionReceiver, filter);
        // Registration is needed for onEventMeetAllInfoEvent to receive MeetAllInfoEvent posts,
        // including the one this service posts itself.
        EventBus.getDefault().register(this);
    }

    /**
     * Replaces the socket unless a live attempt is already in progress. The state check and
     * teardown run under the service lock. The new SocketIO is built outside it, so two concurrent
     * callers could both pass the check.
     */
    private void connectSocket () {
        try {
            synchronized (this) {
                // For example, if connectState is 2 (connecting) or 3 (connected) with a socket
                // present, nothing happens. If it is 4 or 6, the old socket is torn down and
                // rebuilt.
                if (socket!=null&&connectState<=3){
                    Log.info(logTag,"当前不需要连接" + connectState);
                    return;
                }
                if (socket!=null){
                    socket.disconnect();
                }
                // Short pause after disconnecting before a new socket is created.
                Thread.sleep(100);
            }
            Log.info(logTag,"init connect");
            socket = new SocketIO(ServerAddress.of(ServerAddress.PUSH_PROPERTY, "http://message.push.example:8443"));
            socket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    Log.info(logTag,"onMessage");
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    Log.info(logTag,"onMessage");
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    Log.error(logTag, "onError", socketIOException);
                    // Retry scheduling runs on its own thread. No retry is queued without a
                    // network; the connectivity receiver triggers the next attempt when a network
                    // returns.
                    new Thread() {
                        public void run() {
                            super.run();
                            if(isNetworkAvailable()) {
                                if (screenOn){
                                    // Message 0 makes reconnectHandler call startService, which
                                    // reaches connectSocket through onStartCommand only if the
                                    // user is still signed in and the screen is on.
                                    reconnectHandler.sendEmptyMessageDelayed(0, 10000);
                                }else {
                                    reconnectHandler.sendEmptyMessageDelayed(0, 35000);
                                }
                            }else {
                                Log.info(logTag,"不需要连接");
                            }
                        }
                    }.start();
                }

                @Override
                public void onDisconnect() {
                    Log.info(logTag,"onDisconnect");
                }

                @Override
                public void onConnect() {
                    Log.info(logTag,"onConnect");
                }

                @Override
                public void on(final String event, final IOAcknowledge ioAcknowledge, final Object... objects) {
                    // Each named event is handled on a new thread, so the socket's callback thread
                    // is not blocked by parsing or database work, and events may be processed out
                    // of order.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // socketcallback posts a MeetAllInfoEvent and uploads a login record,
                            // both only when a user is set.
                            if (event.contentEquals("socketcallback")) {
                                if (currentUser!=null){
                                    EventBus.getDefault().post(new MeetAllInfoEvent());
                                    Tongji.uploadLoginLog(getApplication(),currentUser.getEmail(),true);
                                }
                            } else if (event.contentEquals("receivemessage")) {
                                // The payload is expected as a JSON array text whose elements are
                                // individual message strings. A null or blank payload is ignored.
                                if (objects[0] == null || TextUtils.isEmpty(objects[0].toString().trim())) {
                                    return;
                                }
                                String data = objects[0].toString();
                                Log.info(logTag, "from server receivemessage:" + data);
                                try {
                                    // A malformed array is logged and the whole batch is dropped.
                                    // Empty elements are skipped, but an element that
                                    // dispatchMessage cannot parse is skipped only inside
                                    // dispatchMessage.
                                    JSONArray array = new JSONArray(data);
                                    for (int i = 0; i < array.length(); i++) {
                                        if (TextUtils.isEmpty(array.getString(i))) {
                                            continue;
                                        }
                                        dispatchMessage(array.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (event.contentEquals("getInfo")) {
                                if (objects[0] == null || TextUtils.isEmpty(objects[0].toString().trim())) {
                                    return;
                                }
                                String data = objects[0].toString();
                                Log.info(logTag, "from server getInfo:" + data);
                                // getInfo carries a full meeting snapshot that MeetMsgController
                                // merges for the current user.
                                MeetAllSyncModel model = GsonUtils.fromJson(data, MeetAllSyncModel.class);
                                MeetMsgController.getInstance().syncAllMeet(currentUser,model);
                            }
                        }
                    }.start();
                }

                @Override
                public void onConnectState(int state) {
                    // Updated before the switch so connectSocket sees the new state even for
                    // values with no case below.
                    connectState=state;
                    switch (state){
                        case 0:
                            Log.info(logTag, "连接状态:初始化手");
                            break;
                        case 1:
                            Log.info(logTag, "连接状态:握手");
                            break;
                        case 2:
                            Log.info(logTag, "连接状态:正在连接");
                            break;
                        case 3:
                            Log.info(logTag, "连接状态:连接");
                            // Reaching state 3 (connected) triggers the login emit for a signed-in
                            // user. Without it the server would not associate the socket with an
                            // email.
                            if (currentUser!=null&&currentUser.getStatus()==1){
                                login(currentUser.getEmail());
                            }
                            break;
                        case 4:
                            Log.info(logTag, "连接状态:中断");
                            break;
                        case 6:
                            Log.info(logTag, "连接状态:无效状态");
                            break;
                    }
                }
            });
            Log.info(logTag, "start connect");
        } catch (MalformedURLException e) {
            // Both failure paths reset to 6 so the next onStartCommand is not blocked by the state
            // check.
            connectState=6;
            e.printStackTrace();
            Log.error(logTag,e.getMessage(),e);
        } catch (Exception e){
            connectState=6;
            Log.error(logTag,e.getMessage(),e);
            UmengUtils.uploadError(this, e, "connect error");
        }
    }

    /**
     * Decodes one pushed message of the form {code, body, optional msguuid, email, time, optype}.
     * It acknowledges the message if needed, then wraps the body into a NettyData whose type
     * usually equals code and queues it. Unknown codes are dropped silently.
     */
    private void dispatchMessage(String message){
        Log.info(logTag, "strat receivemessage:" + message);
        JSONObject jObject;
        int code;
        String body;
        try {
            jObject = new JSONObject(message);
            code = jObject.getInt("code");
            // The clearMsg ack is sent before the body is examined, so a message with an id is
            // acknowledged even if its body is absent or cannot be decoded later. The signed-in
            // user's email takes precedence over the email in the message.
            if (jObject.has("msguuid")){
                String email=jObject.getString("email");
                String  lineMsgId=jObject.getString("msguuid");
                Log.info(logTag,"lineMsgId :"+lineMsgId);
                if (currentUser!=null){
                    email=currentUser.getEmail();
                }
                socket.emit("clearMsg",new JSONObject().put("email",email).put("msguuid",lineMsgId));
            }
            // A message without body ends here, after any acknowledgement.
            if (!jObject.has("body"))
                return;
            // code, body and jObject are only valid past this point; any parse failure above
            // returns early.
            body = jObject.getString("body");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MeetingMsgBean meetRly;
        NettyData data;
        switch (code) {
            case 3:
                // Code 3 is a meeting reply; transform() converts the wire bean to the local
                // entity, and either step returning null drops it.
                IoMeetingRly meetRlyBean = GsonUtils.fromJson(body, IoMeetingRly.class);
                if (meetRlyBean == null) {
                    Log.info(logTag, "meetRly 回复消息体为  null");
                    return;
                }
                MeetingReplyLinkLocal meetRlyLocal = meetRlyBean.transform();
                if (meetRlyLocal == null) {
                    Log.info(logTag, "meetRlyLocal 为  null");
                    return;
                }
                data = new NettyData();
                data.setMsgTyep(3);
                data.setObj(meetRlyLocal);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
            case 1:
                MeetingLinkLocal meetLocal = GsonUtils.fromJson(body, MeetingLinkLocal.class);
                if (meetLocal == null)
                    return;
                // Code 1 is a new meeting. Its local timestamp is taken from the send time and its
                // status is forced to 2.
                meetLocal.setLongtime(meetLocal.getSendTime());
                meetLocal.setStatus(2);
                // When signed in, a reply record is attached that addresses the current user from
                // the meeting's sender, timestamped now, carrying the fixed invitation text.
                if (currentUser != null) {
                    MeetingReplyLinkLocal meetRlyNew = new MeetingReplyLinkLocal();
                    meetRlyNew.setMeetingId(meetLocal.getMeetingId());
                    meetRlyNew.setReplyTime(System.currentTimeMillis());
                    meetRlyNew.setToEmail(currentUser.getEmail());
                    meetRlyNew.setEmail(meetLocal.getEmail());
                    LinkUser replyUser = new LinkUser();
                    replyUser.setEmail(meetRlyNew.getEmail());
                    meetRlyNew.setLinkUser(replyUser);
                    meetRlyNew.setLongtime(meetRlyNew.getReplyTime());
                    meetRlyNew.setReplyContent("您被邀请进入秘会!");
                    meetLocal.setMeetRlyNew(meetRlyNew);
                }
                data = new NettyData();
                data.setMsgTyep(1);
                data.setObj(meetLocal);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
            case 102:
                int bodyValue;
                try {
                    // Code 102 carries an integer body rather than JSON, so body is read again
                    // from jObject; a non-integer body drops the message.
                    bodyValue = jObject.getInt("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                data = new NettyData();
                data.setMsgTyep(102);
                data.setObj(bodyValue);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
            case 1004:
                // forwarded with message type 102
                meetRly = GsonUtils.fromJson(body, MeetingMsgBean.class);
                if (meetRly == null) {
                    return;
                }
                data = new NettyData();
                data.setMsgTyep(102);
                data.setObj(meetRly);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
            case 103:
                // Code 103: the message time comes from the top-level time field when present and
                // readable, otherwise from the local clock.
                meetRly = GsonUtils.fromJson(body, MeetingMsgBean.class);
                long addTime = System.currentTimeMillis();
                if (jObject.has("time")) {
                    try {
                        addTime = jObject.getLong("time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (meetRly != null) {
                    meetRly.setTime(addTime);
                    data = new NettyData();
                    data.setMsgTyep(103);
                    data.setObj(meetRly);
                    ((MyApplication) getApplication()).getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 104:
                String optype;
                // Code 104 removes people from a meeting. optype defaults to kill when it is
                // missing or unreadable.
                if (jObject.has("optype")) {
                    try {
                        optype = jObject.getString("optype");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        optype = "kill";
                    }
                } else {
                    optype = "kill";
                }
                long deltime = System.currentTimeMillis();
                if (jObject.has("time")) {
                    try {
                        deltime = jObject.getLong("time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                MeetingDelPersonBean delPerson = GsonUtils.fromJson(body, MeetingDelPersonBean.class);
                if (delPerson != null) {
                    delPerson.setTime(deltime);
                    MeetingMsgBean delMsg = new MeetingMsgBean();
                    delMsg.setMeetingId(delPerson.getMeetingId());
                    // The user list holds plain emails that are wrapped into User objects. A null
                    // list leaves delMsg without a user list, while the meeting id and time are
                    // still forwarded.
                    if (delPerson.getUserlist() != null) {
                        List<User> users = new ArrayList<>();
                        for (int i = 0; i < delPerson.getUserlist().size(); i++) {
                            User user = new User();
                            user.setEmail(delPerson.getUserlist().get(i));
                            users.add(user);
                        }
                        delMsg.setUserlist(users);
                    }
                    delMsg.setTime(deltime);
                    data = new NettyData();
                    // a "logout" operation is forwarded as 1004
                    if (optype.contentEquals("logout")) {
                        data.setMsgTyep(1004);
                    } else {
                        data.setMsgTyep(104);
                    }
                    data.setObj(delMsg);
                    ((MyApplication) getApplication()).getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 105:
                // Codes 105, 106, 107, 108 and 109 all decode the body as MeetUpdateBean and keep
                // their own code as the message type.
                MeetUpdateBean updateLink = GsonUtils.fromJson(body, MeetUpdateBean.class);
                if (updateLink != null) {
                    data = new NettyData();
                    data.setMsgTyep(105);
                    data.setObj(updateLink);
                    ((MyApplication) getApplication()).getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 200:
                EmailMsgView emailRly = GsonUtils.fromJson(body, EmailMsgView.class);
                if (emailRly == null) {
                    Log.info(logTag, "emailRly 回复消息体为  null");
                    return;
                }
                data = new NettyData();
                data.setMsgTyep(200);
                data.setObj(emailRly);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
            case 106:
                MeetUpdateBean themeUpdate = GsonUtils.fromJson(body, MeetUpdateBean.class);
                if (themeUpdate != null) {
                    data = new NettyData();
                    data.setMsgTyep(106);
                    data.setObj(themeUpdate);
                    ((MyApplication) getApplication()).getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 107:
            case 108:
                MeetUpdateBean codeUpdate = GsonUtils.fromJson(body, MeetUpdateBean.class);
                if (codeUpdate != null) {
                    data = new NettyData();
                    // Shared case; code supplies 107 or 108 as the type.
                    data.setMsgTyep(code);
                    data.setObj(codeUpdate);
                    MyApplication.getInstance().getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 109:
                MeetUpdateBean permanentUpdate = GsonUtils.fromJson(body, MeetUpdateBean.class);
                if (permanentUpdate != null) {
                    data = new NettyData();
                    data.setMsgTyep(109);
                    data.setObj(permanentUpdate);
                    MyApplication.getInstance().getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 4:
                MeetNotification tip = GsonUtils.fromJson(body, MeetNotification.class);
                if (tip != null) {
                    // Code 4 notifications are stamped with the signed-in user's email before
                    // queueing.
                    tip.setEmail(currentUser.getEmail());
                    data = new NettyData();
                    data.setMsgTyep(4);
                    data.setObj(tip);
                    ((MyApplication) getApplication()).getTaskWorker()
                            .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                }
                return;
            case 300:
                // Code 300 carries no object; the type alone is the signal.
                data = new NettyData();
                data.setMsgTyep(300);
                ((MyApplication) getApplication()).getTaskWorker()
                        .enqueue(new ServerDataHandler(data, this.getApplicationContext()));
                return;
        }
    }

    /**
     * Sends the login event with the email and a fixed userAgent of Android; an empty email sends
     * nothing. JSON errors are only printed.
     */
    private void login(String currentEmail){
        try {
            Log.info(logTag, "开始登录:"+currentEmail);
            if(!TextUtils.isEmpty(currentEmail)){
                JSONObject loginMsg= new JSONObject().put("email",currentEmail)
                                        .put("userAgent","Android");
                socket.emit("login", loginMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for all meeting info, but only for a signed-in user with a socket. It is
     * sent only when the cached meeting version for that email is 0, the default when none is
     * stored. Any non-zero version suppresses the request.
     */
    private void requestMeetInfo(){
        if (currentUser==null||socket==null||currentUser.getStatus()!=1){
            return;
        }
        String currentEmail=currentUser.getEmail();
        int verssion= SpCache.getInt("prefence_hiibook_meet_verssion" + currentEmail,0);
        if (verssion==0){
            try {
                // The request code is sent as the string 1024, not as a number.
                socket.emit("info", new JSONObject().put("code", "1024").put("email", currentEmail));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lazily fetches ConnectivityManager on first use; true only when an active network exists and
     * reports itself available.
     */
    private boolean isNetworkAvailable() {
        if(connectivityManager==null){
            connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Unlike the state-check path in connectSocket, this nulls the reference, so the next
     * connectSocket builds a socket without disconnecting an old one.
     */
    private void disconnectSocket(){
        if (socket!=null){
            socket.disconnect();
            socket=null;
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Network regained: the app is marked online (0), the service is restarted to
            // reconnect, and DiscoverReleaseController's send service is started. Network lost:
            // the app is marked offline (1) and the state is set to 6 so the next connect is not
            // skipped.
            if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(isNetworkAvailable()){
                    ((MyApplication) getApplication()).setNetworkState(0);
                    Intent intentRestart = new Intent();
                    intentRestart.setClass(context, HiibookPushService.class);
                    startService(intentRestart);
                    DiscoverReleaseController.getInstance().startSendService();
                }else{
                    ((MyApplication) getApplication()).setNetworkState(1);
                    // connectState is set before disconnecting because the disconnect keeps the
                    // socket reference; the state alone decides whether connectSocket rebuilds.
                    connectState=6;
                    if(socket!=null){
                        socket.disconnect();
                    }
                }
            }else if (action.equals("com.fendanix.hiibook.serviceRestart")) {
                Log.info(logTag,"重新启动Service");
                Intent intentRestart = new Intent();
                intentRestart.setClass(context, HiibookPushService.class);
                startService(intentRestart);
            }else if (action.equals("com.fendanix.hiibook.user.out")) {
                // Sign-out work runs on the pool thread. It disconnects only when the broadcast
                // carries an account, then asks for a restart so onStartCommand rereads whoever is
                // now current.
                final UserLocal account = (UserLocal) intent.getSerializableExtra("account");
                ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (account != null) {
                            disconnectSocket();
                            Intent intentRestart = new Intent();
                            intentRestart.setAction("com.fendanix.hiibook.serviceRestart");
                            sendBroadcast(intentRestart);
                        }
                    }
                });
            }else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen-on both sets the flag and requests a restart, so a connection skipped
                // while the screen was off is made now.
                screenOn=true;
                Intent intentRestart = new Intent();
                intentRestart.setAction("com.fendanix.hiibook.serviceRestart");
                sendBroadcast(intentRestart);
            }else if ( Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Turning the screen off does not disconnect; it only blocks new connects and
                // lengthens error retries.
                screenOn=false;
            }else if ( Intent.ACTION_USER_PRESENT.equals(action)) {
                // User-present only restores the flag without triggering a restart.
                screenOn=true;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients interact through startService and broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on each start so sign-in and sign-out are picked up; status 1 marks a signed-in
        // user.
        currentUser= ((MyApplication)getApplication()).getCurrentUser();
        if (currentUser!=null&&currentUser.getStatus()==1&&screenOn){
            connectSocket();
        }
        // START_STICKY is passed to the base method as the flags argument, and its result is
        // returned.
        return super.onStartCommand(intent,START_STICKY,startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered.
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetAllInfoEvent(MeetAllInfoEvent event) {
        // Only the request-all action triggers requestMeetInfo. The subscriber runs on the main
        // thread, so the emit happens there.
        if (event.action==MeetAllInfoEvent.ACTION_REQUEST_ALLMEETINFO){
            requestMeetInfo();
        }
    }

    /**
     * Created when the service is constructed and bound to that thread's looper. Worker threads
     * post delayed reconnect requests through it.
     */
    private Handler reconnectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // what 0 is the only message handled: restart the service, which reconnects if
                // conditions allow.
                case 0:
                    Intent intentRestart = new Intent();
                    intentRestart.setClass(HiibookPushService.this, HiibookPushService.class);
                    startService(intentRestart);
                    break;
            }
        }
    };

    /**
     * Static receiver usable without the service running. It checks the running services for this
     * class by name and starts the service when it is not found.
     */
    public static class SystemBroadcastReceiver extends BroadcastReceiver{
        private static  String logTag="SystemBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isServiceRunning = false;
            //获得并得到现在正在运行的所有service信息  
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service so none is missed by the limit.
            for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.fendanix.hiibook.services.HiibookPushService".equals(serviceInfo.service.getClassName())) {
                    isServiceRunning = true;
                    break;
                }
            }
            //假如没有运行,则重启动它  
            if (isServiceRunning==false) {
                Log.info(logTag,"要重启service ");
                Intent intentService = new Intent(context, HiibookPushService.class);
                // The service is started from whatever context the broadcast supplies.
                intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intentService);
            }
        }
    }
}
