package jp.co.velralio.ssdk.iccd.service;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import jp.co.velralio.ssdk.iccd.exception.CardException;
import jp.co.velralio.ssdk.iccd.exception.DeviceException;
import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.exception.PluginException;
import jp.co.velralio.ssdk.iccd.exception.UnsupportedException;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisException;
import jp.co.velralio.ssdk.iccd.type.CisTypeUtil;

/**
 * ICCDの機能を利用を、プラグインに提供するクラスです。
 * このクラスはThreadSafeではありません<br>
 * <br>
 * APIの利用方法について<br>
 * <li>APIを利用する場合は、register()でプラグインを登録してください。
 * <li>登録したプラグインを削除する場合は、unregister()を実行してください。
 * <li>イベントの受信はstartExclusiveNotification()/endExclusiveNotification()で開始/終了します。
 */
public class CisAccessor {
    /**
     * Every call goes through this binder-backed proxy, and the class has no locking, so one
     * instance must not be shared across threads without external synchronization.
     */
    private ICisAccess service = null;

    public CisAccessor(IBinder binder) throws InvalidArgumentException {
        if (binder == null) {
            throw InvalidArgumentException.getNullException("binder is null");
        }

        // asInterface returns the local object when the service lives in the same process, and
        // otherwise a proxy that marshals each call over IPC.
        this.service = ICisAccess.Stub.asInterface(binder);
    }

    /**
     * プラグインの登録を行い、ICisEventListenerでイベントの受信をします。
     *
     * @param packageName   プラグインのパッケージ名
     * @param supportTypes  プラグインが対応するデバイスの型番名のリスト
     * @param listener      イベント処理（ICCDからプラグインへのイベント通知）を実装したクラス
     * @throws InvalidArgumentException パラメータが不正な場合（listenerがnullの場合を含む）
     * @throws RemoteException          内部エラー発生時
     * @throws PluginException          プラグインの状態が不正な場合
     */
    public void register(String packageName, List<String> supportTypes, ICisEventListener listener) throws InvalidArgumentException, PluginException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");
        CisTypeUtil.checkParam(supportTypes, "supportTypes");

        if (listener == null) {
			throw InvalidArgumentException.getNullException("listener is null");
        }

        // The service reports failures by filling this holder rather than by throwing across the
        // binder. Each call must therefore be followed by throwExceptionIfOccured, or the error is
        // silently lost.
        CisException exception = new CisException();
        this.service.register(packageName, supportTypes, listener, exception);
        // register declares only InvalidArgumentException and PluginException as typed failures.
        // Device, card and unsupported errors reported by the service are collapsed into a plain
        // RemoteException, and their code and message are dropped.
        try {
            throwExceptionIfOccured(exception);
        } catch (DeviceException e) {
            throw new RemoteException();
        } catch (CardException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }
    }

    /**
     * プラグインの登録を解除します。
     *
     * @param packageName   プラグインパッケージ名
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public void unregister(String packageName) throws InvalidArgumentException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");

        CisException exception = new CisException();
        this.service.unregister(packageName, exception);
        // unregister exposes only argument errors. Every other service-side failure, including a
        // plugin error, surfaces as RemoteException.
        try {
            throwExceptionIfOccured(exception);
        } catch (PluginException e) {
            throw new RemoteException();
        } catch (DeviceException e) {
            throw new RemoteException();
        } catch (CardException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }
    }

    /**
     * 指定されたカードをプラグインによって排他制御（ロック）します。
     *
     * @param packageName   プラグインのパッケージ名
     * @param info          ロックするカード情報
     * @return 排他のアクセストークンが発行されます。
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws CardException                カードの状態が不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public String lock(String packageName, CisCardInfo info) throws InvalidArgumentException, PluginException, CardException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");
        CisTypeUtil.checkParam(info);

        CisException exception = new CisException();
        // The returned token is only meaningful if the holder reports no error. It is handed back
        // to the caller only after the check below passes.
        String accessToken = this.service.lock(packageName, info, exception);
        // Plugin and card errors propagate with their code. Device and unsupported errors become
        // RemoteException.
        try {
            throwExceptionIfOccured(exception);
        } catch (DeviceException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }

        return accessToken;
    }

    /**
     * 指定されたカードの排他制御（ロック）を解除します。
     *
     * @param accessToken  プラグインに設定されているAccessToken
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws CardException                カードが存在しない場合
     * @throws RemoteException              内部エラー発生時
     */
    public void unlock(String accessToken) throws InvalidArgumentException, PluginException, CardException, RemoteException {
        CisTypeUtil.checkParam(accessToken, "accessToken");

        CisException exception = new CisException();
        this.service.unlock(accessToken, exception);
        // Same mapping as lock: plugin and card errors keep their type, while device and
        // unsupported errors become RemoteException.
        try {
            throwExceptionIfOccured(exception);
        } catch (DeviceException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }
    }

    /**
     * 認証を行います。
     *
     * @param packageName  プラグインのパッケージ名
     * @param requestId    認証要求ID
     * @param pin   PIN
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws CardException                カードが存在しない場合
     * @throws UnsupportedException         NFCがサポートされていない場合
     * @throws RemoteException              内部エラー発生時
     */
    public boolean verifyPin(String packageName, String requestId, byte[] pin)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, UnsupportedException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");
        CisTypeUtil.checkParam(requestId, "requestId");
        CisTypeUtil.checkParam(pin, "pin");

        CisException exception = new CisException();
        boolean result = this.service.verifyPin(packageName, requestId, pin, exception);
        // This call forwards every mapped exception type unchanged, including
        // UnsupportedException, so a caller can tell an unsupported reader apart from an internal
        // error.
        throwExceptionIfOccured(exception);
        return result;
    }

    /**
     * 指定されたカードに記録された利用者識別情報を取得します。
     *
     * @param accessToken 現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getUserId(String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, RemoteException {
        // This is a thin wrapper. The value "USER_ID" is passed through to the service as the info
        // type.
        return getInfo("USER_ID", accessToken);
    }

    /**
     * 指定されたカードに記録された利用者識別情報をPINコードを指定して取得します。
     *
     * @param pin PIN
     * @param accessToken 現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws CardException                カードが存在しない場合
     * @throws UnsupportedException         NFCがサポートされていない場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getUserIdPin(byte[] pin, String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, UnsupportedException, RemoteException {
        // Unlike getUserId, the PIN variant also lets UnsupportedException through, because
        // getInfoPin does not convert it.
        return getInfoPin("USER_ID", pin, accessToken);
    }

    /**
     * 指定されたカードに記録されたパスワードを取得します。
     *
     * @param accessToken  現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws CardException                カードが存在しない場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getPassword(String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, RemoteException {
        // The value "PASSWORD" is passed through unchanged as the info type.
        return getInfo("PASSWORD", accessToken);
    }

    /**
     * 指定されたカードに記録されたパスワードをPINコードを指定して取得します。
     *
     * @param pin   PIN
     * @param accessToken   現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws CardException                カードが存在しない場合
     * @throws UnsupportedException         NFCがサポートされていない場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getPasswordPin(byte[] pin, String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, UnsupportedException, RemoteException {
        return getInfoPin("PASSWORD", pin, accessToken);
    }

    /**
     * 指定されたカードの情報を取得します。
     *
     * @param infoType 取得する情報
     * @param accessToken 現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws CardException                カードが存在しない場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getInfo(String infoType, String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, RemoteException {
        CisTypeUtil.checkParam(infoType, "infoType");
        CisTypeUtil.checkParam(accessToken, "accessToken");

        CisException exception = new CisException();
        byte[] info = this.service.getInfo(infoType, accessToken, exception);
        // Only UnsupportedException is converted here. Plugin, device and card errors reach the
        // caller with their codes.
        try {
            throwExceptionIfOccured(exception);
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }

        return info;
    }

    /**
     * 指定されたカードの情報を取得します。
     *
     * @param infoType 取得する情報
     * @param pin       PIN
     * @param accessToken 現在ロックしているTOKEN
     * @return byte[]
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws UnsupportedException         NFCがサポートされていない場合
     * @throws RemoteException              内部エラー発生時
     */
    public byte[] getInfoPin(String infoType, byte[] pin, String accessToken)
            throws InvalidArgumentException, PluginException, DeviceException, CardException, UnsupportedException, RemoteException {
        CisTypeUtil.checkParam(infoType, "infoType");
        CisTypeUtil.checkParam(pin, "pin");
        CisTypeUtil.checkParam(accessToken, "accessToken");

        CisException exception = new CisException();
        // The result is returned for any info type, not only passwords.
        // It is only returned when no error is recorded.
        byte[] info = this.service.getInfoPin(infoType, pin, accessToken, exception);
        throwExceptionIfOccured(exception);
        return info;
    }

    /**
     * 現在のカード検知モードを取得します。
     *
     * @param packageName デバイスに接続しているシステムプラグインのパッケージ名
     * @param deviceId    デバイスID
     * @param supportType デバイスの型番名
     * @return カード検知モード
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws PluginException              プラグインが存在しない場合
     * @throws DeviceException              デバイスの状態が不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public String getCardDetectionMode(String packageName, String deviceId, String supportType)
            throws InvalidArgumentException, PluginException, DeviceException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");
        CisTypeUtil.checkParam(deviceId, "deviceId");
        CisTypeUtil.checkParam(supportType, "supportType");

        CisException exception = new CisException();
        String mode = this.service.getCardDetectionMode(packageName, deviceId, supportType, exception);
        // Card and unsupported errors are not part of this method's contract, so they become
        // RemoteException.
        try {
            throwExceptionIfOccured(exception);
        } catch (CardException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        }

        return mode;
    }

    /**
     * 動的イベントの受信を開始します。
     *
     * @param packageName   プラグイン名
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public void startExclusiveNotification(String packageName) throws InvalidArgumentException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");

        CisException exception = new CisException();
        this.service.startExclusiveNotification(packageName, exception);
        // Start and end of notification expose only argument errors. Every other reported failure
        // becomes RemoteException.
        try {
            throwExceptionIfOccured(exception);
        } catch (CardException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        } catch (PluginException e) {
            throw new RemoteException();
        } catch (DeviceException e) {
            throw new RemoteException();
        }
    }

    /**
     * 動的イベントの受信を終了します。
     *
     * @param packageName PKG名
     * @throws InvalidArgumentException     パラメータが不正な場合
     * @throws RemoteException              内部エラー発生時
     */
    public void endExclusiveNotification(String packageName) throws InvalidArgumentException, RemoteException {
        CisTypeUtil.checkParam(packageName, "packageName");

        CisException exception = new CisException();
        this.service.endExclusiveNotification(packageName, exception);
        try {
            throwExceptionIfOccured(exception);
        } catch (CardException e) {
            throw new RemoteException();
        } catch (UnsupportedException e) {
            throw new RemoteException();
        } catch (PluginException e) {
            throw new RemoteException();
        } catch (DeviceException e) {
            throw new RemoteException();
        }
    }

    /**
     * IPCによって発生した例外に対して、
     * 各システムAPIの関数に定義されたものを対応させるようにします。
     *
     * @param exception IPC例外
     * @throws InvalidArgumentException
     * @throws RemoteException
     * @throws PluginException
     * @throws DeviceException
     * @throws CardException
     * @throws UnsupportedException
     */
    private void throwExceptionIfOccured(CisException exception) throws InvalidArgumentException, RemoteException, PluginException, DeviceException, CardException, UnsupportedException {
        // This is the normal path: the holder carries no error, so the caller's result stands.
        if (!exception.hasException()) {
            return;
        }

        // The exception type is carried as a fully qualified class name string. A match therefore
        // depends on the exception classes keeping the same package and name on both sides of the
        // IPC.
        String exceptionClass = exception.getExceptionClass();

        // Each known type is rebuilt through its getException factory from the transported code
        // and message, so the caller sees the service's code rather than a generic one.
        if (InvalidArgumentException.class.getName().equals(exceptionClass)) {
            int code = exception.getCode();
            String exceptionMessage = exception.getMessage();
            throw InvalidArgumentException.getException(code, exceptionMessage);
        } else if (PluginException.class.getName().equals(exceptionClass)) {
            int code = exception.getCode();
            String exceptionMessage = exception.getMessage();
            throw PluginException.getException(code, exceptionMessage);
        } else if (DeviceException.class.getName().equals(exceptionClass)) {
            int code = exception.getCode();
            String exceptionMessage = exception.getMessage();
            throw DeviceException.getException(code, exceptionMessage);
        } else if (CardException.class.getName().equals(exceptionClass)) {
            int code = exception.getCode();
            String exceptionMessage = exception.getMessage();
            throw CardException.getException(code, exceptionMessage);
        } else if (UnsupportedException.class.getName().equals(exceptionClass)) {
            int code = exception.getCode();
            String exceptionMessage = exception.getMessage();
            throw UnsupportedException.getException(code, exceptionMessage);
        } else {
            Log.e(this.getClass().getSimpleName(), "Exception(" + exception.getExceptionClass() + ") occured [" + exception.getMessage() + "]");
        }

        // This line is reached only for an unrecognized class, because every matched branch above
        // throws first.
        throw new RemoteException();
    }
}
