/*
 * Stand-in for the device's card reader service (the card reader app's ICisAccess binder): it
 * keeps the listener a plugin registers, reports which of its support types are ready, and
 * reports each card that touches the reader. The card reader app is installed in the host with
 * the support types of its reader in its meta-data; its reader is the device's NFC adapter, which
 * is on, and its main reader setting (preferences setting_main, key reader) names it.
 */
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.RemoteException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.co.velralio.ssdk.iccd.exception.UnsupportedException;
import jp.co.velralio.ssdk.iccd.service.ICisAccess;
import jp.co.velralio.ssdk.iccd.service.ICisEventListener;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;
import jp.co.velralio.ssdk.iccd.type.CisException;

public class CardReaderService extends ICisAccess.Stub {

    public static final String PACKAGE = "jp.co.velralio.advop.iccd";
    private static final String BIND_ACTION = "jp.co.velralio.ssdk.iccd.service.BIND_ICCD_SERVICE";
    private static final String META_SUPPORT_TYPE = "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE";
    /** The reader here: an NFC reader for these card types. */
    private static final String READER_TYPES = "MifareClassic,MifareUltralight,NfcF";

    private final List<String> readerTypes = Arrays.asList(READER_TYPES.split(","));
    private final CisDeviceInfo device = new CisDeviceInfo("reader-0", READER_TYPES.split(","));
    private ICisEventListener listener;

    /** Installs the card reader app and its service in the host. */
    static CardReaderService install(DeviceHost host) {
        DeviceHost.install(PACKAGE, META_SUPPORT_TYPE, READER_TYPES);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        try {
            host.app.createPackageContext(PACKAGE, 0).getSharedPreferences("setting_main", Context.MODE_PRIVATE)
                    .edit().putString("reader", "NFC").commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        CardReaderService service = new CardReaderService();
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, CardReaderService.class.getName()), service);
        return service;
    }

    @Override
    public void register(String packageName, List<String> supportTypes, ICisEventListener listener,
            CisException exception) throws RemoteException {
        this.listener = listener;
        List<String> ready = new ArrayList<>();
        List<String> notReady = new ArrayList<>();
        for (String type : supportTypes) {
            (readerTypes.contains(type) ? ready : notReady).add(type);
        }
        if (!ready.isEmpty()) {
            listener.onPluginReady(PACKAGE, ready, true);
        }
        if (!notReady.isEmpty()) {
            listener.onPluginReady(PACKAGE, notReady, false);
        }
    }

    @Override
    public void unregister(String packageName, CisException exception) {
        listener = null;
    }

    /** A card touches the reader. */
    public void touch(String cardId) throws RemoteException {
        if (listener == null) {
            throw new IllegalStateException("no plugin registered with the card reader");
        }
        listener.onCardAttached(device, new CisCardInfo("FeliCa", "NfcF",
                cardId.getBytes(StandardCharsets.UTF_8)));
    }

    private static void unsupported(CisException exception) {
        exception.setException(UnsupportedException.class.getName(), 0, "not supported by this reader");
    }

    @Override
    public String lock(String packageName, CisCardInfo info, CisException exception) {
        unsupported(exception);
        return null;
    }

    @Override
    public void unlock(String accessToken, CisException exception) {
        unsupported(exception);
    }

    @Override
    public boolean verifyPin(String packageName, String requestId, byte[] pin, CisException exception) {
        unsupported(exception);
        return false;
    }

    @Override
    public byte[] getInfo(String infoType, String accessToken, CisException exception) {
        unsupported(exception);
        return null;
    }

    @Override
    public byte[] getInfoPin(String infoType, byte[] pin, String accessToken, CisException exception) {
        unsupported(exception);
        return null;
    }

    @Override
    public String getCardDetectionMode(String packageName, String deviceId, String supportType,
            CisException exception) {
        unsupported(exception);
        return null;
    }

    @Override
    public void startExclusiveNotification(String packageName, CisException exception) {
        unsupported(exception);
    }

    @Override
    public void endExclusiveNotification(String packageName, CisException exception) {
        unsupported(exception);
    }
}
