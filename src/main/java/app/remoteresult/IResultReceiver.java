/*
 * Defines a one-way Binder interface that carries an int result code and an optional Bundle. Stub
 * is the receiving side: onTransact checks the interface token, unpacks the parcel and calls send
 * on the local object. Proxy is the sending side: it packs the same fields in the same order and
 * transacts without waiting for a reply. asInterface joins the two, returning the local object
 * when the binder lives in this process and a Proxy otherwise, so callers use send the same way in
 * both cases.
 */
package app.remoteresult;

public interface IResultReceiver extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IResultReceiver
    {
        /**
         * Interface token that Proxy.send writes and onTransact checks with enforceInterface; both
         * ends must agree on it or the transaction is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IResultReceiver interface,
         * generating a proxy if needed.
         */
        public static IResultReceiver asInterface(android.os.IBinder obj)
        {
            // A null binder yields null; queryLocalInterface finds the Stub itself when it was
            // created in this process, so same-process calls skip parceling.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IResultReceiver))) {
                return ((IResultReceiver)iin);
            }
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_send:
                {
                    // Reads fields in the order Proxy.send wrote them: the code, then a 1/0
                    // marker, then the Bundle only when the marker is nonzero.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.Bundle _arg1;
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.send(_arg0, _arg1);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IResultReceiver
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            @Override public void send(int resultCode, android.os.Bundle resultData) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resultCode);
                    if ((resultData!=null)) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // passed; if transact reports false and a default implementation is set, the
                    // call goes to it in this process instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_send, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().send(resultCode, resultData);
                        return;
                    }
                }
                finally {
                    // Recycling in finally returns the parcel to the pool even when writing or
                    // transact throws.
                    _data.recycle();
                }
            }
            /**
             * Process-wide fallback read by getDefaultImpl; it stays null unless some code assigns
             * it.
             */
            public static IResultReceiver sDefaultImpl;
        }
        /**
         * First user transaction code; Stub and Proxy must both use it for send.
         */
        static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static IResultReceiver getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    public void send(int resultCode, android.os.Bundle resultData) throws android.os.RemoteException;
}
