/*
 * Acts as the final receiver of an ordered broadcast and hands its result extras to a thread
 * waiting in getResultExtras(), using this object's monitor. onReceive stores the extras and wakes
 * the waiters. getResultExtras waits at most 5000 ms and returns whatever is stored, or null if
 * nothing came.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * ユーザーサービスから状態を受け取るクラス。
 */
public class AuthServiceStateReceiver extends BroadcastReceiver {

    /** レシーバーが結果を受け取ることを待つ時間。 */
    private static final long TIME_GET_RESULT_EXTRAS = 5000L;

    private Bundle resultExtras = null;

    /*
     * (非 Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Constant.TAG, "onReceive(" + intent.getAction() + ")");

        synchronized (this) {
            // Passing true makes a reply without extras arrive as an empty Bundle, so after
            // onReceive the field is never null.
            resultExtras = getResultExtras(true);
            notifyAll();
        }
    }

    /**
     * 受け取ったBundleオブジェクトを返す.<br/>
     * 既にBroadcastReceiverのonReceiveから受け取っている場合は、そのBundleオブジェクトを、
     * 受け取っていなければ、最大TIME_GET_RESULT_EXTRASの間受け取るまで待つ。
     *
     * @return 受け取ったBundleオブジェクト。
     */
    Bundle getResultExtras() {
        synchronized (this) {
            if (resultExtras == null) {
                try {
                    // This is a single timed wait. The reply wakes it early only if onReceive runs
                    // on a different thread from the caller. An interrupt ends the wait and
                    // returns the current value.
                    wait(TIME_GET_RESULT_EXTRAS);
                } catch (InterruptedException e) {
                }
            }
            return resultExtras;
        }
    }
}
