package jp.co.velralio.advop.simpleauth.addressbook;

import java.util.List;
import java.util.Map;

/**
 * Lookup and update contract over the address book. Lookups that expect exactly one user fail with
 * an error code when zero or several match, rather than returning null.
 */
public interface AddressBook {

    /**
     * カードIDのキー
     */
    public static final String KEY_CARD_ID = "card_id";

    /**
     * 前回ログインユーザのキー
     */
    public static final String KEY_PRIOR_LOGIN_USER = "priorUser";

    /**
     * カードIDからユーザ情報を取得する
     * 
     * @param cardId
     *            カードID
     * @return ユーザ
     * @throws アドレス帳例外
     *             IDっ帳で発生するexception
     */
    public User getUser(String cardId) throws AddressBookException;

    /**
     * ユーザIDとパスワードからユーザ情報を取得する
     * 
     * @param id
     *            ユーザID
     * @param pw
     *            パスワード
     * @return ユーザ
     * @throws アドレス帳例外
     *             アドレス帳で発生するexception
     */
    public User getUser(String id, String pw) throws AddressBookException;

    /**
     * 条件を満たすユーザ情報を、保持している全て取得する
     * 
     * @param conditions
     *            ユーザを特定する為の条件
     * @return ユーザ
     * @throws IDっ帳例外
     *             IDっ帳で発生するexception
     */
    public List<User> getUsers(Map<String, Object> conditions) throws AddressBookException;

    /**
     * AddressBookEntryIdからユーザ情報を更新する
     * 
     * @param id
     *            更新をするユーザのAddressBookEntryId
     * @param values
     * @throws IDっ帳例外
     *             IDっ帳で発生するexception
     */
    public void updateUser(long id, Map<String, Object> values) throws AddressBookException;

    /**
     * ユーザIDからユーザ情報を更新する
     * 
     * @param id
     *            更新をするユーザのユーザID
     * @param values
     * @throws IDっ帳例外
     *             IDっ帳で発生するexception
     */
    public void updateUser(String id, String password, Map<String, Object> values) throws AddressBookException;

}
