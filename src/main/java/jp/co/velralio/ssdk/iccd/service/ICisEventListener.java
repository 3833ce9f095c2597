/*
 * Carries ICCD-to-plugin event callbacks across Binder IPC as one-way calls. The caller side uses
 * Stub.Proxy, which packs each call's arguments into a Parcel behind the interface token and sends
 * it with the method's transaction code. The receiving side subclasses Stub; its onTransact checks
 * the token, unpacks the arguments in the same order and calls the matching abstract method. Both
 * sides must agree on DESCRIPTOR, on the transaction numbers and on the exact write/read order of
 * each argument, or the data is read wrongly.
 */
package jp.co.velralio.ssdk.iccd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

/**
 * ICCDからプラグインへの通知イベントの受け口です。
 */
public interface ICisEventListener extends IInterface {
    /**
     * Each callback is sent one-way, so a RemoteException here can only come from the transport on
     * the sending side, never from the listener's own code.
     */
    public void onPluginReady(String pluginId, List<String> supportTypeList, boolean result) throws RemoteException;

    public void onDeviceConnected(CisDeviceInfo deviceInfo) throws RemoteException;

    public void onDeviceDisconnected(CisDeviceInfo deviceInfo) throws RemoteException;

    public void onPinRequired(String requestId) throws RemoteException;

    public void onCardAttached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException;

    public void onCardDetached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException;

    /**
     * Receiving side of the listener: a subclass implements the six callbacks, and the Binder
     * framework hands incoming transactions to onTransact, which calls them.
     */
    public static abstract class Stub extends Binder implements ICisEventListener {
        /**
         * The proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so it must be identical in both processes.
         */
        private static final String DESCRIPTOR = "jp.co.velralio.ssdk.iccd.service.ICisEventListener";
        /**
         * Each code picks one callback in onTransact's switch; renumbering any of them breaks
         * peers built with the old values.
         */
        static final int TRANSACTION_onPluginReady = 1;
        static final int TRANSACTION_onDeviceConnected = 2;
        static final int TRANSACTION_onDeviceDisconnected = 3;
        static final int TRANSACTION_onPinRequired = 4;
        static final int TRANSACTION_onCardAttached = 5;
        static final int TRANSACTION_onCardDetached = 6;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface returns it directly in the same process instead of wrapping it in a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder owned by this process gives the local listener
         * itself; any other binder is wrapped in a Proxy that marshals each call.
         */
        public static ICisEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ICisEventListener) ? (ICisEventListener) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the fields in exactly the order the matching Proxy method wrote them.
         * Handled codes return true without writing to reply, because the senders pass no reply
         * parcel. Codes outside the switch go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string the proxy uses
                    // as its token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPluginReady: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<String> _arg1 = data.createStringArrayList();
                    // The proxy sends the boolean as 1 or 0; any nonzero int reads as true.
                    boolean _arg2 = data.readInt() != 0;
                    this.onPluginReady(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onDeviceConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    CisDeviceInfo _arg0;
                    // A leading int flags presence: 0 means the sender passed null and no object
                    // follows, otherwise the CisDeviceInfo data comes next.
                    if (data.readInt() != 0) {
                        _arg0 = CisDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDeviceConnected(_arg0);
                    return true;
                }
                case TRANSACTION_onDeviceDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    CisDeviceInfo _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = CisDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDeviceDisconnected(_arg0);
                    return true;
                }
                case TRANSACTION_onPinRequired: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onPinRequired(_arg0);
                    return true;
                }
                case TRANSACTION_onCardAttached: {
                    data.enforceInterface(DESCRIPTOR);
                    CisDeviceInfo _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = CisDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    CisCardInfo _arg1;
                    // The card info carries its own presence flag after the device info, so either
                    // argument can be null on its own, for example a device with a null card.
                    if (data.readInt() != 0) {
                        _arg1 = CisCardInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onCardAttached(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onCardDetached: {
                    data.enforceInterface(DESCRIPTOR);
                    CisDeviceInfo _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = CisDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    CisCardInfo _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = CisCardInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onCardDetached(_arg0, _arg1);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: turns each callback into a parcel and one-way transaction on the wrapped
         * remote binder.
         */
        private static class Proxy implements ICisEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so the proxy can be passed on
                // as the listener it wraps.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onPluginReady(String pluginId, List<String> supportTypeList, boolean result) throws RemoteException {
                // The parcel comes from the shared pool; the finally block recycles it even when
                // transact throws.
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginId);
                    // The list goes after the id and before the boolean, matching the readString,
                    // createStringArrayList and readInt order in onTransact.
                    _data.writeStringList(supportTypeList);
                    _data.writeInt(result ? 1 : 0);
                    // FLAG_ONEWAY with a null reply lets transact return without waiting for the
                    // listener, so nothing it returns or throws comes back to this caller.
                    this.mRemote.transact(TRANSACTION_onPluginReady, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onDeviceConnected(CisDeviceInfo deviceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null device info is sent as the flag 0 alone; otherwise flag 1 is written,
                    // followed by the object's own parcel data.
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(TRANSACTION_onDeviceConnected, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onDeviceDisconnected(CisDeviceInfo deviceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(TRANSACTION_onDeviceDisconnected, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onPinRequired(String requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request id is the only payload; a null string is written as-is and comes
                    // back as null from readString.
                    _data.writeString(requestId);
                    this.mRemote.transact(TRANSACTION_onPinRequired, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onCardAttached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Written after the device info, so a flag-and-payload pair for each argument
                    // keeps the read order in onTransact aligned.
                    if (cardInfo != null) {
                        _data.writeInt(1);
                        cardInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(TRANSACTION_onCardAttached, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onCardDetached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (cardInfo != null) {
                        _data.writeInt(1);
                        cardInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The same two-flag layout as onCardAttached; only the transaction code
                    // selects the callback on the other side.
                    this.mRemote.transact(TRANSACTION_onCardDetached, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }
    }
}
