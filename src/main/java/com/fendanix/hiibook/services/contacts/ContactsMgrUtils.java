/*
 * Client-side helper for starting, binding and calling ContactsMgrService. bind starts the
 * service, then binds with a ServiceBinder per context whose connect callback publishes the proxy
 * in the static field service. requestDownload and requestUpload call through that proxy when
 * present and otherwise fall back to the broadcasts the service listens for; rescheduleAlarm does
 * nothing without a connection.
 */
package com.fendanix.hiibook.services.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.HashMap;

public class ContactsMgrUtils {

    /**
     * One connection per Context; binding twice from the same context replaces the stored entry
     * with the newer binder.
     */
    private static HashMap<Context, ServiceBinder> binders = new HashMap<>();

    /**
     * Null until the first connection, and reset on disconnect or when the last stored context
     * unbinds.
     */
    public static IContactsMgrService service = null;

    private static class ServiceBinder implements ServiceConnection {

        ServiceConnection delegate ;

        ServiceBinder(ServiceConnection delegate){
            this.delegate = delegate ;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before the listener runs so the listener can already use
            // ContactsMgrUtils.service.
            ContactsMgrUtils.service = IContactsMgrService.Stub.asInterface(service);
            if(delegate != null){
                delegate.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(delegate != null){
                delegate.onServiceDisconnected(name);
            }
            ContactsMgrUtils.service = null ;
        }
    }

    public static boolean bind(Context context){
        return bind(context, null);
    }

    public static boolean bind(Context context , ServiceConnection listener){
        Intent intent = new Intent(context , ContactsMgrService.class);
        // startService keeps the service running after unbinding; bindService uses flags 0,
        // without BIND_AUTO_CREATE, so the bind relies on this start.
        context.startService(intent);
        ServiceBinder binder = new ServiceBinder(listener);
        binders.put(context, binder);
        return context.bindService(new Intent().setClass(context, ContactsMgrService.class),
                binder, 0);
    }

    public static void unbind(Context context){
        // A context that never bound returns null here and nothing happens.
        ServiceBinder binder = binders.remove(context);
        if(binder != null){
            context.unbindService(binder);
            if(binders.isEmpty()){
                service = null ;
            }
        }
    }

    /**
     * With a proxy but no current user nothing is sent; a RemoteException is printed and
     * swallowed, and the broadcast fallback is not tried.
     */
    public static void requestDownload(Context context){
        if(service!=null){
            try {
                UserLocal local=MyApplication.getInstance().getCurrentUser();
                if(local!=null) {
                    service.downloadContacts(local.getEmail());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            context.sendBroadcast(new Intent(ContactsMgrService.ACTION_DOWNLOAD));
        }
    }

    public static void requestUpload(Context context){
        if(service!=null){
            try {
                UserLocal local=MyApplication.getInstance().getCurrentUser();
                if(local!=null) {
                    service.uploadContacts(local.getEmail());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            context.sendBroadcast(new Intent(ContactsMgrService.ACTION_REQUEST));
        }
    }

    /**
     * Only works while bound; there is no broadcast fallback for this call.
     */
    public static void rescheduleAlarm() {
        if (service != null) {
            try {
                service.scheduleAlarm();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopService(Context context){
        context.sendBroadcast(new Intent(ContactsMgrService.ACTION_SHUTDOWN));
    }



}
