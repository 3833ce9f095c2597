/*
 * Receives callbacks from the card reader service through the ICisEventListener binder stub and
 * turns two of them into queue events: plugin readiness becomes a PluginEvent and an attached card
 * becomes a CardEvent for EventProcessor. Device connection, device removal, card detachment and
 * PIN requests are only logged. Callbacks arrive on binder threads, so each handoff goes through
 * the synchronized EventQueue.add.
 */
package jp.co.velralio.advop.simpleauth.device;

import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.ssdk.iccd.service.ICisEventListener;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

/**
 * 
 * Cis Event Listener
 * CIS Event のリスナー。
 *
 */
public class CisEventListener extends ICisEventListener.Stub {

    /** Event queue */
    private EventQueue queue;

    /**
     * Constructor
     * 
     * @param queue
     */
    CisEventListener(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onPluginReady(String packageName, List<String> supportTypes, boolean ready) throws RemoteException {
        String msg = "PLUGIN READY: " + packageName + ", " + supportTypes + ", " + ready;
        Log.d("SCA", msg);
        // Any Throwable is caught and logged, so a failure here never propagates back to the
        // calling service.
        try {
            queue.add(new PluginEvent(supportTypes, ready));
        } catch (Throwable e) {
            Log.e("SCA", e.getClass().getSimpleName() + "#" + e.getMessage());
        }
    }

    @Override
    public void onDeviceConnected(CisDeviceInfo device) throws RemoteException {
        StringBuilder builder = new StringBuilder();
        builder.append("DEVICE CONNECTED: " + device.getDeviceId());
        if (device.getSupportTypes() != null) {
            // Support types are optional on a device; the list is appended only when the device
            // reports one.
            List<String> supportTypes = Arrays.asList(device.getSupportTypes());
            builder.append(" " + supportTypes);
        }
        Log.i("SCA", builder.toString());
    }

    @Override
    public void onDeviceDisconnected(CisDeviceInfo device) throws RemoteException {
        StringBuilder builder = new StringBuilder();
        builder.append("DEVICE DISCONNECTED: " + device.getDeviceId());
        if (device.getSupportTypes() != null) {
            List<String> supportTypes = Arrays.asList(device.getSupportTypes());
            builder.append(" " + supportTypes);
        }
        Log.i("SCA", builder.toString());
    }

    @Override
    public void onCardAttached(CisDeviceInfo device, CisCardInfo card) throws RemoteException {
        String msg = "CARD ATTACHED: " + device.getDeviceId() + " " + card.getCardType() + " " + card.getSupportType()
        + " " + new String(card.getCardId());
        Log.i("SCA", msg);

        // The card id is converted to a String, which EventProcessor.getUser later uses as the
        // address book lookup key.
        sendIntent(card.getSupportType(), new String(card.getCardId()));
    }

    @Override
    public void onCardDetached(CisDeviceInfo device, CisCardInfo card) throws RemoteException {
        String msg = "CARD DETACHED: " + device.getDeviceId() + " " + card.getCardType() + " " + card.getSupportType()
        + " " + new String(card.getCardId());
        Log.i("SCA", msg);
    }

    @Override
    public void onPinRequired(String requestId) throws RemoteException {
        String msg = "CARD DETACHED: " + requestId;
        Log.e("SCA", msg);
    }

    private void sendIntent(String supportType, String cardId) {
        // sendIntent only queues a CardEvent; exceptions are logged and dropped, so a lost card
        // touch gets no retry.
        try {
            queue.add(new CardEvent(supportType, cardId));
        } catch (Exception e) {
            Log.e("SCA", e.getClass().getSimpleName() + "#" + e.getMessage());
        }
    }
}
