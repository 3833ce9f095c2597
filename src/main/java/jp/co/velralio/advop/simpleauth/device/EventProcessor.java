/*
 * Worker thread that consumes the EventQueue and turns card touches into login, logout or card
 * registration requests. run binds a CisConnection, then loops on queue.get: card events are acted
 * on only in the LOGOUT or LOGIN state while the application is ready, plugin events become device
 * state intents, and state change events matter only while a logout is pending. When a different
 * card is touched during a login, it requests logout, holds the card, waits up to five seconds for
 * process() to interrupt it, then replays the card. clearCardEvent drops the held card and halt
 * ends the loop.
 */
package jp.co.velralio.advop.simpleauth.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.advop.simpleauth.addressbook.AddressBookException;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookServiceImpl;
import jp.co.velralio.advop.simpleauth.addressbook.User;
import jp.co.velralio.advop.simpleauth.auth.AuthService;
import jp.co.velralio.advop.simpleauth.auth.AuthService.AuthServiceState;
import jp.co.velralio.advop.simpleauth.auth.LocalPrincipal;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.framework.AuthServiceReceiver;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * 
 * 処理スレッド
 * 
 */
public class EventProcessor extends Thread {

	/* タイムアウト時間(秒) */
	private static final int TIMEOUT_HOME = 5;

	/* context */
	private final Context context;

	/* スレッド間のデータ受け渡し用キュー */
	private final EventQueue queue;

	/* 処理スレッドが生成されているかどうかのフラグ */
	private volatile boolean runnning = true;

	/* ログアウト後のログイン待ちを表すフラグ */
	private boolean waitingLogout = false;

	/* カードイベント */
	private CardEvent cardEvent = null;

	/* 認証サービス */
	private final AuthService authService = new AuthService();

	/* ロックオブジェクト */
	private Object lockHome = new Object();

	/* コンストラクタ */
	EventProcessor(Context context, EventQueue queue) {
		this.context = context;
		this.queue = queue;
	}

	@Override
	public void run() {
		// Events that arrive before the loop starts simply wait in the queue.
		new CisConnection(context, queue);

		while (runnning) {
			Event ev = queue.get();

			if (ev instanceof CardEvent) {
				AuthServiceState authState = authService.getAuthServiceState();
				// Only these two states lead anywhere: LOGOUT logs a user in and LOGIN logs one
				// out; any other state drops the card.
				if (authState == AuthServiceState.LOGOUT || authState == AuthServiceState.LOGIN) {
					boolean readyToAuthenticate = ((AuthApplication) context.getApplicationContext())
							.isReadyToAuthenticate();
					if (readyToAuthenticate) {
						cardEvent = (CardEvent) ev;
						exec();
					} else {
						Log.d("SCA", "ignore CardEvent. auth NOT ready");
						continue;
					}
				} else {
					Log.d("SCA", "ignore CardEvent. authState:" + authState.getName());

					// In LOGIN_RESTRICT the touch is dropped but the buzzer sounds once; other
					// states drop it silently.
					if (authState == AuthServiceState.LOGIN_RESTRICT) {
						// 利用中は警告をならす
						Buzzer.getInstance().play(1);
					}
					continue;
				}
				continue;
			}

			if (ev instanceof PluginEvent) {
				requestDeviceUpdate((PluginEvent) ev);
				continue;
			}

			// Remaining events, including the empty one from halt, are consumed here; a LOGOUT
			// state change only matters while a card is held for a pending logout.
			if (waitingLogout) {
				if (ev instanceof AuthServiceStateChangeEvent) {
					AuthServiceStateChangeEvent stChangeEv = (AuthServiceStateChangeEvent) ev;
					if (stChangeEv.getAuthServiceState() == AuthServiceState.LOGOUT) {
						// ホームが表示される制限時間待つ
						waitForUnrestrected();
					} else {
						Log.d("SCA", "ignore AuthServiceStateChangeEvent:" + stChangeEv.getAuthServiceState());
					}
				}
				continue;

			} else {
				Log.d("SCA", "ignore ev:" + ev.getClass().getSimpleName());
			}
		}
	}

	private void exec() {
		// waitingLogout is reset before each card, so only this card's outcome decides whether it
		// is held.
		initParam();
		execCardEvent(cardEvent);
		Log.d("SCA", "waitingLogout:" + waitingLogout);
		// A held card is kept so waitForUnrestrected can replay it after the logout.
		if (!waitingLogout) {
			cardEvent = null;
		}
	}

	private void initParam() {
		waitingLogout = false;
	}

	/* カードによるイベント処理 */
	private void execCardEvent(CardEvent cardEvent) {
		try {
			User user = getUser(cardEvent);

			AuthServiceState authState = authService.getAuthServiceState();
			// In oneshot mode the auth state is ignored: a known card requests login and an
			// unknown one gets a login failure notice.
			if (((AuthApplication) context.getApplicationContext()).isOneshotMode()) {
				// ワンショットモード中
				if (user != null) {
					// ユーザーが見つかった場合、ユーザーの認証情報でログイン
					requestLogin(user);
				} else {
					// ユーザーが存在しない
					notifyLoginNg();
				}

			} else {
				if (authState == AuthServiceState.LOGOUT) {
					if (user != null) {
						// マスターに登録済みのカードに対するログインの場合、
						// 当該ユーザの認証.IDでログイン処理を実行する
						requestLogin(user);

					} else {
						// マスターに未登録のカードを検知した場合、自動登録画面レイヤーを起動する
						requestCardRegistration(cardEvent);
					}

				} else if (authState == AuthServiceState.LOGIN) {
					// ユーザーがログインしている場合、ログアウトする

					// ユーザーが変わっていないかチェックする
					Subject subject = authService.getLoginSubject();
					if (subject != null) {
						Set<LocalPrincipal> prins = subject.getPrincipals(LocalPrincipal.class);
						Iterator<LocalPrincipal> iterator = prins.iterator();
						if (iterator.hasNext()) {
							// ユーザーが変わった場合(またはログインしたユーザーが見つからない場合)、
							// ログアウトを待ってからログイン処理をする
							LocalPrincipal prin = iterator.next();
							// Example: logged in as A, touching A's card only logs out; touching
							// B's card or an unregistered card also sets waitingLogout, so after
							// logout the held card logs B in or opens registration.
							if (user != null && user.getId().equals(prin.getName())) {
								Log.d("SCA", "user.id == prins.name");
							} else {
								Log.d("SCA", "current login user.id == " + prin.getName());
								waitingLogout = true;
							}
						}
                    } else {
                        // Without a subject the logout is still requested, but no card is held.
                        Log.e("SCA", "user:" + user + ", subject:" + subject);
                    }
                    // ログアウト要求を出す
                    requestLogout();
                } else {
                    Log.d("SCA", "ignore case. authState == " + authState);
                }
            }
        } catch (AddressBookException e) {
            // Address book errors other than user not found only sound the buzzer; no request is
            // sent.
            Buzzer.getInstance().play(1);
        }
    }

	void halt() {
		runnning = false;
		// Wakes the loop from its wait for the next event, so it sees the flag and ends.
		queue.add(new Event() {});
	}

	private void requestLogout() {
		Log.i("SCA", "#requestLogout()");
		AuthServiceReceiver.sendAuthEvent(context, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT", null);
	}

	private void requestLogin(User user) {
		AuthServiceReceiver.sendAuthEvent(context, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN", user);
	}

	private void notifyLoginNg() {
		Log.i("SCA", "#notifyLoginNg()");

		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED");
		intent.putExtra("STATE", "login_failed");
		intent.putExtra("ERROR_CODE", "10000003");
		((AuthApplication) context).rcvAuthInfo(intent);

		Buzzer.getInstance().play(1);
	}

	private User getUser(CardEvent event) throws AddressBookException {
		User user = null;
		// 認証情報の収集
		try {
			user = new AddressBookServiceImpl(context).getAddressBook().getUser(event.getId());
			Log.d("SCA", "user.id:" + user.getId());
		} catch (AddressBookException e) {
			Log.d("SCA", "getUser error [" + new String(event.getId()) + "] " + e.getMessage());
			String errorCode = e.getErrorCode();
			// ユーザー未登録の場合のみ null を返す
			if (AddressBookException.Error.USER_NOT_FOUND.equals(errorCode)) {
				user = null;
			} else {
				throw e;
			}
		}

		return user;
	}

	private void requestCardRegistration(CardEvent event) {
		Log.i("SCA", "#requestCardRegistration()");

		// UserIdが見つからなかった場合、UserIdを空にして自動登録開始へ
		Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.AUTO_REGIST_SCREEN");
		intent.putExtra("_SUPPORT_TYPE", event.getSupportType());
		intent.putExtra("_CARD_ID", event.getId());
		// An empty user id starts automatic registration for this card's support type and id.
		intent.putExtra("_USER_ID", "");
		((AuthApplication) context).rcvAuthInfo(intent);
	}

	private void waitForUnrestrected() {
		Log.d("SCA", "waits for AUTH_SCREEN_READY...");
		synchronized (lockHome) {
			try {
				// Waits at most TIMEOUT_HOME * 1000 = 5000 ms; a normal return means no signal
				// came, so the held card is discarded.
				lockHome.wait(TIMEOUT_HOME * 1000);
				waitingLogout = false;
				cardEvent = null;
				Log.w("SCA", "AUTH_SCREEN_READY NOT received.");

			} catch (InterruptedException e) {
				Log.i("SCA", "AUTH_SCREEN_READY received. resumes pending login.");
				exec();
			}
		}
	}

	void process() {
		synchronized (lockHome) {
			// Only interrupts while a card is held; since waitForUnrestrected holds lockHome
			// except inside wait, this cannot run while that method is setting up or finishing its
			// wait.
			if (waitingLogout) {
				// スレッドのinterruptは同期化範囲の外でも出来るが、
				// 明示的にしたい場合は同期化する
				interrupt();
			}
		}
	}

	void clearCardEvent() {
		// Taking lockHome keeps this reset from interleaving with the end of waitForUnrestrected.
		synchronized (lockHome) {
			waitingLogout = false;
			cardEvent = null;
			Log.w("SCA", "LOGOUT_FAILED received. clears cardEvent.");
		}
	}

	/* デバイスの有効・無効を通知する */
	private void requestDeviceUpdate(PluginEvent event) {
		Log.i("SCA", "#requestDeviceUpdate()");
		List<String> supportTypes = event.getSupportTypes();
		boolean availability = event.isReady();
		Intent intent = new Intent("jp.co.velralio.advop.simpleauth.frame.EX_SERVICE_DEVICE_STATE");
		// PluginEvent turns a null list into an empty one, so this conversion always has a list to
		// work on.
		intent.putExtra("_SUPPORT_TYPE", supportTypes.toArray(new String[supportTypes.size()]));
		intent.putExtra("_AVAILABILITY", Boolean.valueOf(availability));
		((AuthApplication) context).rcvExternalServiceInfo(intent);
	}
}
