/*
 * Unbounded FIFO between producer threads and EventProcessor: add appends and wakes waiters, and
 * get blocks until an event exists.
 */
package jp.co.velralio.advop.simpleauth.device;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * イベント待ち行列
 * 
 */
public class EventQueue {

	/* タイムアウト時間（ミリ秒） */
	private static final long WAIT_TIME = 5000;

	/* イベントリスト */
	private List<Event> queue = new ArrayList<Event>(10);

	/* コンストラクタ */
	EventQueue() {
	}

	/* リストに追加する */
	synchronized void add(Event event) {
		queue.add(event);
		notifyAll();
	}

	/* リストから取り出す */
	synchronized Event get() {
		while (queue.size() == 0) {
			try {
				// The 5000 ms timeout and any interruption only recheck the loop, so get returns
				// only with an event.
				wait(WAIT_TIME);
			} catch (InterruptedException e) {
				Log.e("SCA", "InterruptedException in wait.");
			}
		}
		Event event = queue.remove(0);
		notifyAll();
		return event;
	}

}
