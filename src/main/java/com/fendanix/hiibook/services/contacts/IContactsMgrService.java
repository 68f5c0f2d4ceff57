/*
 * Binder interface through which bound clients ask the contacts service to reschedule its alarm,
 * upload or download. Stub runs on the service side: onTransact checks the interface token and
 * dispatches each transaction code to one of the three methods. asInterface returns the local
 * object to in-process callers and otherwise wraps the binder in Proxy, which writes the token and
 * an optional email into a Parcel and calls transact. The codes and the order of parcel fields
 * must match on both sides.
 */
package com.fendanix.hiibook.services.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContactsMgrService extends IInterface{
    /**
     * 设置定时器，保持一段时间后，还会调用到onReceive方法
     */
    public void scheduleAlarm() throws RemoteException ;

    public void uploadContacts(String email) throws RemoteException ;

    public void downloadContacts(String email) throws RemoteException ;

    public static abstract class Stub extends Binder implements IContactsMgrService{
        /**
         * Used both for attachInterface/queryLocalInterface and as the token written by Proxy and
         * checked by enforceInterface, so it must be identical on both sides.
         */
        private static final String DESCRIPTOR = "com.fendanix.hiibook.services.contacts.IContactsMgrService";
        /**
         * Codes 0, 1 and 2 above FIRST_CALL_TRANSACTION; Proxy and onTransact must use the same
         * mapping or calls reach the wrong method.
         */
        static final int TRANSACTION_scheduleAlarm = IBinder.FIRST_CALL_TRANSACTION + 0 ;
        static final int TRANSACTION_uploadContacts = IBinder.FIRST_CALL_TRANSACTION + 1 ;
        static final int TRANSACTION_downloadContacts = IBinder.FIRST_CALL_TRANSACTION + 2 ;

        public Stub(){
            // Registers this object under the descriptor so queryLocalInterface can find it within
            // the same process.
            this.attachInterface(this,DESCRIPTOR);
        }

        public static IContactsMgrService asInterface(IBinder binder){
            if(binder == null){
                return null ;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // Same process: the object is returned directly and calls skip parceling; other
            // processes get a Proxy.
            if(iin != null && iin instanceof IContactsMgrService){
                return (IContactsMgrService) iin ;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the framework's descriptor query with the same string the interface is
                // registered under.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true ;
                }
                case TRANSACTION_scheduleAlarm:{
                    // enforceInterface throws SecurityException when the token in the parcel
                    // differs from the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    this.scheduleAlarm();
                    reply.writeNoException();
                    return  true ;
                }
                case TRANSACTION_uploadContacts:{
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the email in the position Proxy wrote it; a null string written by
                    // writeString comes back as null.
                    this.uploadContacts(data.readString());
                    reply.writeNoException();
                    return  true ;
                }
                case TRANSACTION_downloadContacts:{
                    data.enforceInterface(DESCRIPTOR);
                    this.downloadContacts(data.readString());
                    reply.writeNoException();
                    return  true ;
                }
            }
            // Codes not listed fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IContactsMgrService {

            private IBinder remote ;

            Proxy(IBinder remote){
                this.remote = remote ;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void scheduleAlarm() throws RemoteException {
                // Parcels come from the shared pool and are recycled in finally even if transact
                // throws; flags 0 makes the call wait for the reply, and readException rethrows an
                // exception the remote side wrote.
                Parcel data = Parcel.obtain() ;
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_scheduleAlarm , data , reply ,0 );
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadContacts(String email) throws RemoteException {
                Parcel data = Parcel.obtain() ;
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the readString order in onTransact.
                    data.writeString(email);
                    remote.transact(TRANSACTION_uploadContacts , data , reply ,0 );
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadContacts(String email) throws RemoteException {
                Parcel data = Parcel.obtain() ;
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as uploadContacts, only the transaction code differs.
                    data.writeString(email);
                    remote.transact(TRANSACTION_downloadContacts , data , reply ,0 );
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
