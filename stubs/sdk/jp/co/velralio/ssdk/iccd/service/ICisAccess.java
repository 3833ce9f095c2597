// Stand-in for the card reader SDK's ICisAccess (jp.co.velralio.ssdk.iccd.service): the binder
// interface of the device's card reader service, which CisAccessor calls. Written AIDL-style like
// ICisEventListener: a service implements the abstract Stub. The card reader service runs in the
// same process here, so asInterface hands out the service itself and no call crosses a process.
// Every method reports its errors in the CisException out parameter rather than by throwing.
package jp.co.velralio.ssdk.iccd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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

    /** The card reader service subclasses this. */
    public static abstract class Stub extends Binder implements ICisAccess {
        private static final String DESCRIPTOR = "jp.co.velralio.ssdk.iccd.service.ICisAccess";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICisAccess asInterface(IBinder obj) {
            // A binder with no local interface (one from another process) gives null here, unlike
            // AIDL-generated code, which wraps it in a proxy.
            return obj == null ? null : (ICisAccess) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
