/*
 * Routes framework logic events to two background jobs: checking a user ID and password against
 * the address book, and writing a card ID onto an address-book user. Each job reads its inputs
 * from the Bundle into final locals and runs on its own new Thread, so rcvLogicEvent returns at
 * once and results arrive later. Authentication results go out through
 * AuthLogicReceiver.sendAuthLogicEvent as RES_EXTERNAL_AUTH intents. Login-UI and
 * card-registration results are handed straight to the application object through rcvAuthInfo,
 * which requires the application context to be an AuthApplication.
 */
package jp.co.velralio.advop.simpleauth.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.addressbook.AddressBook;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookException;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookServiceImpl;
import jp.co.velralio.advop.simpleauth.addressbook.User;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.framework.AuthLogicReceiver;
import jp.co.velralio.advop.simpleauth.framework.SystemState;

public class LogicController implements AuthApplication.ILogicEventReceiver {
	private final Context mAppCtx;

	public LogicController(Context context) {
		// Holding the application context lets the later casts to AuthApplication work and keeps
		// worker threads from holding the shorter-lived context that was passed in.
		mAppCtx = context.getApplicationContext();
	}

	@Override
	public void rcvLogicEvent(String action, Bundle bundle) {
		Log.d("SCA", "#rcvLogicEvent() : " + action);

		// Actions other than these two are ignored.
		if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH")) {
			loginWithUserId(bundle);

		} else if (action.equals("jp.co.velralio.advop.simpleauth.logic.REQ_AUTO_REGIST")) {
			registCardId(bundle);

		}
	}

	/**
	 * Cleared to null when a reboot state is seen; volatile so a value written on one thread is
	 * seen by others.
	 */
	volatile String[] productIds = null;

	@Override
	public void rcvAppEvent(String action, Bundle bundle, SystemState systemState) {
		// Checked on every app event before the action is tested, so a reboot state clears
		// productIds whatever the action is.
		if (systemState.getOffline() == SystemState.OFFLINE_REBOOT) {
			productIds = null;
		}

		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			localeCurrentChange();
		}

	}

	@Override
	public void processReset() {
		// 特に何もしない
	}

	@Override
	public void localeChange(Locale oldLocale, Locale newLocale) {
	}

	private void localeCurrentChange() {
	}

	// =======================================================
	// ログイン動作
	// =======================================================

	private void loginWithUserId(Bundle input) {
		final String id = input.getString("USER_ID");
		final String pw = input.getString("PASSWORD");
		final String tt = input.getString("SUPPLICANT_TERM_TYPE");
		final String ra = input.getString("SUPPLICANT_REQUEST_APPLICATION");
		// The request Bundle itself is kept so that every response can echo its extras back to the
		// receiver.
		final Bundle extras = input;

		Runnable service = new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				try {
					// A new address-book service is created for each request; nothing is cached
					// between calls.
					AddressBook addressBook = new AddressBookServiceImpl(mAppCtx).getAddressBook();

					// If getUser throws, the OK response is skipped, result stays false and the NG
					// response is sent instead.
					User user = addressBook.getUser(id, pw);
					responseExternalAuthOK(extras, user);
					result = true;

				} catch (AddressBookException e) {
					responseExternalAuthNG(extras, e.getErrorCode());
				}

				// The login UI is notified only for the pair "local"/"global"; for example tt
				// "local" with ra "local" is just logged with its result.
				if ("local".equals(tt) && "global".equals(ra)) {
					// ユーザーログインの場合はUIを開放する
					requestHideLoginProcessing(result);
				} else {
					Log.i("SCA", "SYS_RES_EXTERNAL_AUTH (" + tt + ", " + ra + ", " + result + ")");
				}
			}
		};

		// Each request gets its own thread, so concurrent requests run in no fixed order.
		new Thread(service).start();
	}

	private void responseExternalAuthOK(Bundle input, User user) {
		Log.i("SCA", "#responseExternalAuthOK(" + user + ")");

		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH");
		// Request extras are copied first so the puts below override any matching keys; for
		// example USER_ID and PASSWORD become the address-book user's values.
		intent.putExtras(input);
		intent.putExtra("RESULT", true);

		intent.putExtra("BROWSER_PERMISSION", user.getBrowsePermission());					// (boolean) ファイル転送のブラウザー機能
		intent.putExtra("COPIER_PERMISSION", user.getCopierPermission());					// (boolean) コピー機能
		intent.putExtra("DISPLAY_NAME", user.getDisplayName());								// (string) 表示名
		intent.putExtra("DOCUMENT_SERVER_PERMISSION", user.getDocumentServerPermission());	// (boolean) ドキュメントサーバー機能
		intent.putExtra("FAX_PERMISSION", user.getFaxPermission());							// (boolean) FAX機能
		intent.putExtra("USER_ID", user.getId());											// (string) ユーザID
		intent.putExtra("USER_NAME", user.getName());										// (string) ユーザ名
		intent.putExtra("PASSWORD", user.getPassword());									// (string) パスワード
		intent.putExtra("PRINTER_PERMISSION", user.getPrinterPermission());					// (boolean) プリンター機能
		intent.putExtra("SCANNER_PERMISSION", user.getScannerPermission());					// (boolean) スキャナー機能
		intent.putExtra("SERIAL_ID", user.getSerialId());									// (string) カードID

		AuthLogicReceiver.sendAuthLogicEvent(mAppCtx, intent);
	}

	private void responseExternalAuthNG(Bundle input, String errorCode) {
		// 認証失敗
		Log.i("SCA", "#responseExternalAuthNG()");

		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH");
		intent.putExtras(input);
		// The request extras are still echoed, so the receiver gets the original fields plus
		// RESULT false and the exception's error code.
		intent.putExtra("RESULT", false);
		intent.putExtra("ERROR", errorCode);

		AuthLogicReceiver.sendAuthLogicEvent(mAppCtx, intent);
	}

	private void requestHideLoginProcessing(boolean result) {
		// ログイン後の処理
		Intent intent = new Intent("jp.co.velralio.advop.simpleauth.frame.NTF_LOGIN_RESULT");
		// The result is sent as a boxed Boolean under "_RESULT", and rcvAuthInfo runs on the
		// worker thread, not the main thread.
		intent.putExtra("_RESULT", Boolean.valueOf(result));
		((AuthApplication) mAppCtx).rcvAuthInfo(intent);
	}

	/*-------------------------------------*/
	/* カードの自動登録対応                */
	/*-------------------------------------*/
	private void registCardId(Bundle input) {
		final String supportType = input.getString("_SUPPORT_TYPE");
		final String id = input.getString("_USER_ID");
		final String pw = input.getString("_PASSWORD");
		final String cardId = input.getString("_CARD_ID");
		// Defaults to false when absent, so the existing-card check below runs unless the request
		// forces it.
		final boolean overWrite = input.getBoolean("_FORCE_REGIST", false);

		Runnable service = new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				String errorCode = "";
				try {
					AddressBook addressBook = new AddressBookServiceImpl(mAppCtx).getAddressBook();
					// When a user already has a card ID, this sends RES_AUTO_REGIST_CONFIRM with
					// the request data and returns before updating, and no RES_AUTO_REGIST is
					// sent; a later request with _FORCE_REGIST true skips this check and
					// overwrites.
					if (!overWrite) {
						// 既に登録されていれば、ユーザアプリなどで上書き確認をする
						User dbuser = addressBook.getUser(id, pw);
						if (dbuser.getCardId() != null) {
							Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST_CONFIRM");
							intent.putExtra("_SUPPORT_TYPE", supportType);
							intent.putExtra("_USER_ID", id);
							intent.putExtra("_PASSWORD", pw);
							intent.putExtra("_CARD_ID", cardId);

							((AuthApplication) mAppCtx).rcvAuthInfo(intent);

							return;
						}
					}

					User user = new User(id, pw, cardId);

					// Only the card_id key is passed to updateUser, with the credentials
					// identifying the user.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("card_id", cardId);
					addressBook.updateUser(id, pw, params);
				} catch (AddressBookException e) {
					// Any address-book failure, whether from the lookup or the update, ends up
					// here and is reported below as a failed RES_AUTO_REGIST.
					Log.e("SCA", "Failed to registCardId : user id:" + id + " " + e.getMessage());
					result = false;
					errorCode = e.getErrorCode();
				}

				// Sent after both a successful update and a failure, but never after the
				// confirmation path returns.
				Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST");
				intent.putExtra("_SUPPORT_TYPE", supportType);
				intent.putExtra("_RESULT", result);
				intent.putExtra("_ERROR", errorCode);

				((AuthApplication) mAppCtx).rcvAuthInfo(intent);
			}
		};

		new Thread(service).start();
	}

}
