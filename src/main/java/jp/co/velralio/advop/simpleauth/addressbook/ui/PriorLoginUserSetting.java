/*
 * Reads and changes the priority login flag of address book users through the AddressBook from
 * AddressBookServiceImpl. get loads the users whose priorUser key is "TRUE" once and caches them,
 * and reloads only on request. add and remove set the flag to "TRUE" or "FALSE" for one entry id.
 * They do not touch the cache, so get(false) after them returns the list as it was last loaded.
 * Failures come out as PriorLoginUserAccessException carrying an error code.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.addressbook.AddressBook;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookException;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookServiceImpl;
import jp.co.velralio.advop.simpleauth.addressbook.User;

public class PriorLoginUserSetting {

	/**
	 * The error code is copied from the AddressBookException, or given directly, as for an entry
	 * id that is not a number.
	 */
	class PriorLoginUserAccessException extends Exception {
		private static final long serialVersionUID = 1L;
		private final String errorCode;

		private PriorLoginUserAccessException(AddressBookException e) {
			super(e);
			this.errorCode = e.getErrorCode();
		}

		/**
		 * エラーコードを指定した例外を生成する。
		 * @param cause
		 * @param errorCode
		 */
		private PriorLoginUserAccessException(Exception cause, String errorCode) {
			super(cause);
			this.errorCode = errorCode;
		}

		String getErrorCode() {
			return this.errorCode;
		}
	}

	private final AddressBook addressBook;
	// 優先ログインユーザ一覧のキャッシュ
	private List<User> users = new ArrayList<User>();
	private boolean isInitialized = false;

	PriorLoginUserSetting(Context context) {
		if (context == null) {
			throw new NullPointerException("context must not be null.");
		}
		this.addressBook = new AddressBookServiceImpl(context).getAddressBook();
	}

	/**
	 * 優先ログインユーザの一覧を取得する。
	 * @param reflesh キャッシュを更新する場合にはtrue。
	 * @return entryIdのリスト
	 * @throws PriorLoginUserAccessException
	 */
	List<String> get(boolean reflesh) throws PriorLoginUserAccessException {
		// The cache is cleared before fetching. If the first load fails, isInitialized stays false
		// and the next call tries again. If a refresh fails after an earlier load, the cache stays
		// empty while still marked loaded, so get(false) then returns an empty list.
		if(!isInitialized||reflesh) {
			users.clear();
			// 優先ログインユーザの一覧情報を取得
			final Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("priorUser", "TRUE");
			final List<User> users;
			try {
				users = addressBook.getUsers(keys);
			} catch (AddressBookException e) {
			    throw new PriorLoginUserAccessException(e);
			}
			for (User user : users) {
				this.users.add(user);
			}
			isInitialized = true;
		}
		// A new list is built on every call, so callers may change it freely.
		final List<String> entryIds = new ArrayList<String>();
		for (User user : this.users) {
			entryIds.add(String.valueOf(user.getEntryId()));
		}
		return entryIds;
	}

	/**
	 * 優先ログインユーザを追加する。
	 * @param entryId
	 * @throws PriorLoginUserAccessException
	 */
	void add(String entryId) throws PriorLoginUserAccessException {
		// A null id is logged and ignored, with no exception.
		if(entryId==null) {
			Log.e(Constant.TAG, "#add(): entryId is null.");
		} else {
			final Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("priorUser", "TRUE");
			try {
				// The id must parse as a decimal long. For example, "abc" raises
				// NumberFormatException, which is reported with the fixed error code.
				addressBook.updateUser(Long.valueOf(entryId).longValue(), keys);
			} catch (NumberFormatException e) {
				throw new PriorLoginUserAccessException(e, "10000002");
			} catch (AddressBookException e) {
			     throw new PriorLoginUserAccessException(e);
			}
		}
	}

	/**
	 * 優先ログインユーザ設定を削除する。
	 * @param entryId
	 * @throws PriorLoginUserAccessException
	 */
	void remove(String entryId) throws PriorLoginUserAccessException {
		if(entryId==null) {
			Log.e(Constant.TAG, "#remove(): entryId is null.");
		} else {
			final Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("priorUser", "FALSE");
			try {
				addressBook.updateUser(Long.valueOf(entryId).longValue(), keys);
			} catch (NumberFormatException e) {
				throw new PriorLoginUserAccessException(e, "10000002");
			} catch (AddressBookException e) {
				throw new PriorLoginUserAccessException(e);
			}
		}
	}
}
