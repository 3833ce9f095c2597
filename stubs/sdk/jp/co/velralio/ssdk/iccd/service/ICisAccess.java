// Stand-in for the card reader SDK's ICisAccess (jp.co.velralio.ssdk.iccd.service): the binder
// interface of the device's card reader service, which CisAccessor calls. Written AIDL-style like
// ICisEventListener: a service implements the abstract Stub, a client gets a Proxy from asInterface.
// Every method reports its errors in the CisException out parameter rather than by throwing.
package jp.co.velralio.ssdk.iccd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisException;

public interface ICisAccess extends IInterface {
    public void register(String packageName, List<String> supportTypes, ICisEventListener listener, CisException exception) throws RemoteException;

    public void unregister(String packageName, CisException exception) throws RemoteException;

    public String lock(String packageName, CisCardInfo info, CisException exception) throws RemoteException;

    public void unlock(String accessToken, CisException exception) throws RemoteException;

    public boolean verifyPin(String packageName, String requestId, byte[] pin, CisException exception) throws RemoteException;

    public byte[] getInfo(String infoType, String accessToken, CisException exception) throws RemoteException;

    public byte[] getInfoPin(String infoType, byte[] pin, String accessToken, CisException exception) throws RemoteException;

    public String getCardDetectionMode(String packageName, String deviceId, String supportType, CisException exception) throws RemoteException;

    public void startExclusiveNotification(String packageName, CisException exception) throws RemoteException;

    public void endExclusiveNotification(String packageName, CisException exception) throws RemoteException;

    /**
     * The card reader service subclasses this. Each transaction reads the arguments, calls the
     * method with a fresh CisException, then writes the result and that CisException to the reply.
     */
    public static abstract class Stub extends Binder implements ICisAccess {
        private static final String DESCRIPTOR = "jp.co.velralio.ssdk.iccd.service.ICisAccess";
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_lock = 3;
        static final int TRANSACTION_unlock = 4;
        static final int TRANSACTION_verifyPin = 5;
        static final int TRANSACTION_getInfo = 6;
        static final int TRANSACTION_getInfoPin = 7;
        static final int TRANSACTION_getCardDetectionMode = 8;
        static final int TRANSACTION_startExclusiveNotification = 9;
        static final int TRANSACTION_endExclusiveNotification = 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICisAccess asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ICisAccess) ? (ICisAccess) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<String> _arg1 = data.createStringArrayList();
                    ICisEventListener _arg2 = ICisEventListener.Stub.asInterface(data.readStrongBinder());
                    CisException _arg3 = new CisException();
                    this.register(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    writeException(reply, _arg3);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CisException _arg1 = new CisException();
                    this.unregister(_arg0, _arg1);
                    reply.writeNoException();
                    writeException(reply, _arg1);
                    return true;
                }
                case TRANSACTION_lock: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CisCardInfo _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = CisCardInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    CisException _arg2 = new CisException();
                    String _result = this.lock(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    writeException(reply, _arg2);
                    return true;
                }
                case TRANSACTION_unlock: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CisException _arg1 = new CisException();
                    this.unlock(_arg0, _arg1);
                    reply.writeNoException();
                    writeException(reply, _arg1);
                    return true;
                }
                case TRANSACTION_verifyPin: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    byte[] _arg2 = data.createByteArray();
                    CisException _arg3 = new CisException();
                    boolean _result = this.verifyPin(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    writeException(reply, _arg3);
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    CisException _arg2 = new CisException();
                    byte[] _result = this.getInfo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    writeException(reply, _arg2);
                    return true;
                }
                case TRANSACTION_getInfoPin: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    byte[] _arg1 = data.createByteArray();
                    String _arg2 = data.readString();
                    CisException _arg3 = new CisException();
                    byte[] _result = this.getInfoPin(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    writeException(reply, _arg3);
                    return true;
                }
                case TRANSACTION_getCardDetectionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    CisException _arg3 = new CisException();
                    String _result = this.getCardDetectionMode(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    writeException(reply, _arg3);
                    return true;
                }
                case TRANSACTION_startExclusiveNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CisException _arg1 = new CisException();
                    this.startExclusiveNotification(_arg0, _arg1);
                    reply.writeNoException();
                    writeException(reply, _arg1);
                    return true;
                }
                case TRANSACTION_endExclusiveNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CisException _arg1 = new CisException();
                    this.endExclusiveNotification(_arg0, _arg1);
                    reply.writeNoException();
                    writeException(reply, _arg1);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Writes an out parameter after the result, flagged like a nullable parcelable. */
        private static void writeException(Parcel reply, CisException exception) {
            if (exception != null) {
                reply.writeInt(1);
                exception.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * The client side. Each method writes the arguments in the order the matching onTransact case
         * reads them, waits for the reply, and copies the returned error into the caller's
         * CisException.
         */
        private static class Proxy implements ICisAccess {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            private static void readException(Parcel reply, CisException exception) {
                if (reply.readInt() != 0) {
                    exception.readFromParcel(reply);
                }
            }

            public void register(String packageName, List<String> supportTypes, ICisEventListener listener, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringList(supportTypes);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                    readException(_reply, exception);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister(String packageName, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                    readException(_reply, exception);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String lock(String packageName, CisCardInfo info, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_lock, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    readException(_reply, exception);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unlock(String accessToken, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accessToken);
                    this.mRemote.transact(TRANSACTION_unlock, _data, _reply, 0);
                    _reply.readException();
                    readException(_reply, exception);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean verifyPin(String packageName, String requestId, byte[] pin, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(requestId);
                    _data.writeByteArray(pin);
                    this.mRemote.transact(TRANSACTION_verifyPin, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    readException(_reply, exception);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] getInfo(String infoType, String accessToken, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(infoType);
                    _data.writeString(accessToken);
                    this.mRemote.transact(TRANSACTION_getInfo, _data, _reply, 0);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    readException(_reply, exception);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] getInfoPin(String infoType, byte[] pin, String accessToken, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(infoType);
                    _data.writeByteArray(pin);
                    _data.writeString(accessToken);
                    this.mRemote.transact(TRANSACTION_getInfoPin, _data, _reply, 0);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    readException(_reply, exception);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getCardDetectionMode(String packageName, String deviceId, String supportType, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    _data.writeString(supportType);
                    this.mRemote.transact(TRANSACTION_getCardDetectionMode, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    readException(_reply, exception);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startExclusiveNotification(String packageName, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_startExclusiveNotification, _data, _reply, 0);
                    _reply.readException();
                    readException(_reply, exception);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void endExclusiveNotification(String packageName, CisException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_endExclusiveNotification, _data, _reply, 0);
                    _reply.readException();
                    readException(_reply, exception);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
