/*
 * Keeps the signed-in user's contact book in step with the server from a long-running Android
 * service. On creation it sets a repeating alarm, queues a delayed upload and starts a download;
 * later work is triggered by local broadcasts or by calls through the binder stub. Uploads collect
 * the groups and contacts flagged as changed, post them as JSON and write the cleared flags back
 * when the response arrives. Downloads send the cached version number, and the callback rebuilds
 * local groups and contacts when the server reports a newer one. Both paths end by posting a
 * ContactsEvent on the default EventBus from a new thread.
 */
package com.fendanix.hiibook.services.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.broadcasts.AlarmReceiver;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.services.contacts.model.ContactVO;
import com.fendanix.hiibook.services.contacts.model.ContactsGroupVO;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.cache.ACache;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通讯录维护服务，功能包括：1.当本地内容发生变化时上传到服务器，
 * 2.定时检查服务器是否有更新记录
 */
public class ContactsMgrService extends Service{
    private static final String TAG="ContactsMgrService";

    /**
     * 1000 ms × 60 × 5 = 300000 ms, used as the period passed to setRepeating.
     */
    private static final long ALARM_INTERVAL_MILLIS=1000*60*5 ; //每5分钟执行一次
    /**
     * 120000 ms, two minutes; each scheduleUpload call starts its own timer, so several calls
     * inside that window lead to several uploads, each reading the changed rows when it runs.
     */
    private static final long UPLOAD_DELAY_MILLIS=120000; //延迟两分钟后同步

    /**
     * The receiver is registered for all four actions, but onReceive acts only on REQUEST and
     * DOWNLOAD.
     */
    public static final String ACTION_BROADCAST = "com.fendanix.hiibook.services.BROADCAST";
    public static final String ACTION_SHUTDOWN = "com.fendanix.hiibook.services.SHUTDOWN";
    public static final String ACTION_REQUEST = "com.fendanix.hiibook.services.REQUEST" ;
    public static final String ACTION_DOWNLOAD = "com.fendanix.hiibook.services.DOWNLOAD" ; //只做下载动作

    private AlarmManager alarmManager ;

    /**
     * Shared between requestContactUpdates, which loads it from the cache, and
     * ContactsBookCallBack, which compares the server number against it when the response arrives
     * rather than against a copy taken at request time; an empty value is treated as a first
     * download.
     */
    private String localVernum="";

    /**
     * Both branches pass a null email, so the work always targets the current user and is skipped
     * when no user is signed in.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            if(ACTION_REQUEST.equals(action)) {
                scheduleUpload(null);
            }
            if(ACTION_DOWNLOAD.equals(action)) {
                downloadContacts(null);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the ServiceStub, whose three methods forward to this service.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug(TAG,"---contacts manager service onCreate----");
        // Must be fetched before scheduleAlarm, which cancels and sets the alarm through this
        // manager.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        scheduleAlarm(); //启动定时器
        scheduleUpload(null); //启动上传动作

        IntentFilter filter = new IntentFilter(ACTION_BROADCAST) ;
        filter.addAction(ACTION_SHUTDOWN);
        filter.addAction(ACTION_REQUEST) ;
        filter.addAction(ACTION_DOWNLOAD) ;
        // Unregistered in onDestroy; the pairing must stay intact or a second onCreate would
        // register a duplicate.
        registerReceiver(actionReceiver, filter);

        downloadContacts(null); //立即执行一次下载
    }

    /**
     * Resolves an empty or null email to the current user's address; with no user it logs and
     * returns without sending any request.
     */
    private void downloadContacts(String email){
        if(TextUtils.isEmpty(email)){
            UserLocal local = MyApplication.getInstance().getCurrentUser();
            if(local==null){
                Log.debug(TAG, "delayExecuteDownload email is null");
                return;
            }
            email=local.getEmail();
        }
        requestContactUpdates(email);
    }

    @Override
    public void onDestroy() {
        // Works because buildAlarmIntent yields a matching PendingIntent, so the repeating alarm
        // set in onCreate is removed.
        cancelAlarm();
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * 调度上传定时器
     */
    private void scheduleUpload(String email) {
        // Same email resolution as downloadContacts: empty means current user, and no user means
        // nothing is scheduled.
        if(TextUtils.isEmpty(email)){
            UserLocal local = MyApplication.getInstance().getCurrentUser();
            if(local==null){
                Log.debug(TAG, "requestUploadContacts email is null");
                return;
            }
            email=local.getEmail();
        }
        // Copied into a final local so the anonymous TimerTask can capture it.
        final String uploadEmail=email;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                uploadContacts(uploadEmail);
            }
        };
        // A new Timer per call runs the task once on that Timer's background thread, so
        // uploadContacts never runs on the main thread from here.
        Timer timer = new Timer();
        timer.schedule(task, UPLOAD_DELAY_MILLIS);
    }

    /**
     * Builds two views of the same rows: the entities, with isUpdate reset to 0, are kept for
     * writing back after the response, while the VO lists carry only the fields sent to the
     * server.
     */
    private void uploadContacts(final String email){
        Log.debug(TAG,"-----request upload contacts start----"+email);
        ContactsController contactsController = ContactsController.getInstance();
        final List<ContactsGroup> groupList = contactsController.getUpdatedGroups(email);
        final List<ContactsInfo> infoList = contactsController.getUpdatedContacts(email);

        List<ContactsGroupVO> groupListParamJson=new ArrayList<>();
        List<ContactVO> contactListParamJson=new ArrayList<>();
        // With no changed groups and no changed contacts, no request is made at all.
        if(groupList.isEmpty()&&infoList.isEmpty()){
            Log.debug(TAG, "modifyed groupList and infoList is null");
            return;
        }

        final List<ContactsGroup> groupListParam=new ArrayList<>();
        final List<ContactsInfo> contactListParam=new ArrayList<>();

        if(groupList != null && groupList.size()>0){
            ContactsGroup group ;
            ContactsGroupVO groupVO ;
            for(int i=0 ;i < groupList.size() ; i++){
                group= groupList.get(i);
                // The reset happens on the in-memory object only; it reaches local storage through
                // updateGroupsAndContacts in the response callback.
                group.setIsUpdate(0);
                groupListParam.add(group) ; //上传返回时，本对象内容将被用于更改本地客户端标志

                groupVO = new ContactsGroupVO();
                groupVO.userEmail=email;
                groupVO.groupCode=group.getGroupCode();
                groupVO.groupName=group.getGroupName();
                groupVO.isdeleted=group.getIsdeleted();
                groupListParamJson.add(groupVO);
            }
        }
        if(infoList != null && infoList.size() > 0){
            ContactsInfo info ;
            ContactVO infoVO ;
            for(int i=0 ;i < infoList.size() ; i++) {
                info = infoList.get(i);
                info.setIsUpdate(0);
                contactListParam.add(info);//上传返回时，本对象内容将被用于更改本地客户端标志


                infoVO = new ContactVO();
                infoVO.userEmail=email;
                infoVO.groupCode=info.getGroupCode();
                infoVO.isdeleted=info.getIsdeleted();
                infoVO.email=info.getEmail();
                infoVO.userName=info.getUserName();
                // Description and image key come from a separate ContactMark lookup by owner email
                // and contact email; imgKey is copied only when non-empty, otherwise the VO keeps
                // its default.
                ContactMark contactMark=contactsController.findContactMark(email,info.getEmail());

                if(contactMark!=null) {
                    infoVO.describes=contactMark.getDescribes();
                    if(!StringUtils.isEmpty(contactMark.getImgKey())){
                        infoVO.imgKey=contactMark.getImgKey();
                    }
                }
                contactListParamJson.add(infoVO);
            }
        }

        // Both parameters are always sent, so if only contacts changed the group list goes out as
        // an empty list.
        String groupListJson = GsonUtils.toJson(groupListParamJson);
        String contactListJson =GsonUtils.toJson(contactListParamJson);

        Log.debug(TAG,"groupListJson:"+groupListJson);
        Log.debug(TAG,"contactListJson:"+contactListJson);

        PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/secret/uploadContactList")
                .tag(TAG)
                .params("groupList", groupListJson)
                .params("contactList", contactListJson);

        // The flags are written back and the event is posted on every onResponse, whatever the
        // code; code 0 only adds a success log line.
        request.setCertificates(new InputStream[0]).execute(new GsonCallback<BaseApiModel>(BaseApiModel.class, this) {
            @Override
            public void onResponse(boolean isFromCache, BaseApiModel response, Request request, @Nullable Response response2) {
                Log.debug(TAG,"----upload data complete---");
                ContactsController.getInstance().updateGroupsAndContacts(groupListParam, contactListParam, email);
                new EventBusThread().start();
                if (response!=null && response.code == 0) {
                    Log.debug(TAG,"---upload data success---");
                }
            }
        });
    }

    /**
     * 通讯录表版本号对比，如果不一致则进行下载
     * @param userEmail
     */
    private void requestContactUpdates(final String userEmail){
        // Compares versions by sending the cached number; the decision on whether to replace local
        // data is made in ContactsBookCallBack.
        Log.debug(TAG,"---enter download contacts method---");
        // The key is the email followed by "vernum", the same key the callback overwrites with the
        // server's number.
        localVernum= ACache.get(MyApplication.getInstance()).getAsString(userEmail + "vernum");
        Log.debug(TAG, userEmail + " vernum:" + localVernum);
        OkHttpUtils.post(Constant.BASE_URL + "/secret/findContactViewList")
                .tag(TAG)
                .params("vernum", localVernum).setCertificates(new InputStream[0]).execute(new ContactsBookCallBack(ContactsUpdateList.class, this ,userEmail));
    }

    /**
     * Replaces the user's local book with the server's: groups are saved first, every stored
     * contact for the email is deleted, then the controller applies the update list and listeners
     * are notified.
     */
    private void applyContactUpdates(final ContactsUpdateList updateList , final String email) {
        List<ContactsGroup> groupList = new ArrayList<>() ; //最终保存的列表，先创建默认分组

        //是否存在未分组，存在就表示是本地存储的，不存在就进行初始化（表示是第一次使用）
        if(!ContactsController.getInstance().hasUngroupedGroup(email)){
            ContactsGroup group = new ContactsGroup();
            group.setGroupName(this.getString(R.string.group_name_un_group));
            group.setGroupCode("0");
            group.setIsCanDelete(-1);//不可删除
            groupList.add(group);

            //同事
            group = new ContactsGroup();
            group.setGroupName(this.getString(R.string.group_name_colleague));
            group.setIsCanDelete(0);//可删除
            group.setGroupCode("1");
            group.setGroupId(1);
            groupList.add(group);
            //好友
            group = new ContactsGroup();
            group.setGroupName(this.getString(R.string.group_name_friends));
            group.setContactsCount(0);
            group.setGroupCode("2");
            group.setGroupId(2);
            group.setIsCanDelete(0);
            groupList.add(group);
        }

        //取出服务器返回的组列表
        List<ContactsGroup> serverList = updateList.getGrouplist();
        if(serverList != null && serverList.size() > 0 ){
            groupList.addAll(serverList);
        }
        ContactsController.getInstance().saveGroups(groupList,email);//保存分组表

        // Runs after the groups are saved and before the update list is applied, so the contacts
        // left afterwards are the ones the controller writes from the response.
        ContactsController.getInstance().deleteAllContacts(email);

        ContactsController.getInstance().applyContactUpdates(updateList,email);

        new EventBusThread().start();
    }


    /**
     * Carries the email of the request so the response is cached and applied for that user.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {
        private String email ;
        public ContactsBookCallBack(Class<ContactsUpdateList> clazz, Context contextt ,String email) {
            super(clazz, contextt);
            this.email=email;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Log.debug(TAG,"---execute download error---"+email);
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList response, Request request, @Nullable Response response2) {
            Log.debug(TAG,"---execute download complete---"+email);
            // Example: local 7, server 9 applies the update; server 7 or 5 leaves local data as
            // is. An empty server number resets to default groups, and an empty local number
            // applies everything. The server number is cached before any branch, so it is stored
            // even when nothing is applied.
            if(response!=null){
                String serverNum=response.getVernum();
                Log.debug(TAG,"serverNum:"+serverNum);
                ACache.get(MyApplication.getInstance()).put(email+"vernum",serverNum);
                if(StringUtils.isEmpty(serverNum)){
                    Log.debug(TAG,"----server no data,then init local db ------");
                    ContactsController.getInstance().initDefaultGroups(email);//当服务器存在空数据时，保存为初始化状态
                }else if(StringUtils.isEmpty(localVernum)){
                    Log.debug(TAG,"----the first update local db ------");
                    applyContactUpdates(response,email);//更新本地联系人
                }else if(Integer.parseInt(serverNum) > Integer.parseInt(localVernum)){
                    //本地联系人版本号对比服务器给的，服务器给的应该大否则不更新
                    LogUtil.debug(TAG, "----start update local db ------");
                    applyContactUpdates(response,email);//更新本地联系人
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the Service default start mode; starting the service does no extra work beyond
        // onCreate.
        return super.onStartCommand(intent, flags, startId);
    }




    /**
     * 通讯录同步服务的定时器，每5分钟触发一次
     */
    private void scheduleAlarm() {
        // Cancelling first removes any earlier alarm with the same PendingIntent; the first
        // broadcast to AlarmReceiver comes about one second from now in wall-clock time, waking
        // the device, then every five minutes.
        cancelAlarm() ;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
        1000, ALARM_INTERVAL_MILLIS, buildAlarmIntent());
    }

    private void cancelAlarm() {
        alarmManager.cancel(buildAlarmIntent());
    }

    /**
     * Request code 0 and the same explicit intent each time let scheduleAlarm and cancelAlarm
     * address one PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one instead of creating
     * another.
     */
    private PendingIntent buildAlarmIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private final IBinder binder = new ServiceStub(this);

    /**
     * Holds the service only weakly so the stub does not keep it alive; the uploadContacts call
     * maps to scheduleUpload, so a bound upload request also waits two minutes.
     */
    private static class ServiceStub extends IContactsMgrService.Stub{
        //弱引用服务
        WeakReference<ContactsMgrService> serviceRef;

        ServiceStub(ContactsMgrService service){
            serviceRef = new WeakReference<ContactsMgrService>(service);
        }

        @Override
        public void downloadContacts(String email) throws RemoteException {
            Log.debug(TAG,"downloadContacts:"+email);
            serviceRef.get().downloadContacts(email);
        }

        @Override
        public void scheduleAlarm() throws RemoteException {
            serviceRef.get().scheduleAlarm();
        }

        @Override
        public void uploadContacts(String email) throws RemoteException {
            Log.debug(TAG,"uploadContacts:"+email);
            serviceRef.get().scheduleUpload(email);
        }
    }



    /**
     * Posting from a fresh thread means the caller, a network callback or the service, does not
     * run subscribers that deliver on the posting thread.
     */
    class EventBusThread extends Thread{
        @Override
        public void run() {
            //发送更新通讯录的通知
            EventBus.getDefault().post(new ContactsEvent());
        }
    }
}
