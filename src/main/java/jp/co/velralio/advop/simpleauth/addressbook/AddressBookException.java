/*
 * Carries a failure from the address-book content provider together with a string error code from
 * the nested Error constants, so callers such as the registration retry loop can branch on the
 * code instead of parsing messages. The code is fixed at construction.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

/**
 * アドレス帳にアクセスする際に発生する例外
 */
public class AddressBookException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the three-argument constructor, which the two-argument one delegates to with a
     * null cause.
     */
    private final String errorCode;

    /**
     * 発生したエラーコード
     */
    public static class Error {

        /**
         * 同期エラー
         */
        public static final String DATA_SYNC = "20000001";

        /**
         * アドレス帳にユーザが存在しない
         */
        public static final String USER_NOT_FOUND = "10000003";

        /**
         * アドレス帳にIOエラー等、問題が発生した
         */
        public static final String ACCESS_ERROR = "30000001";

        /**
         * アドレス帳に重大な問題が発生した
         */
        public static final String ILLEGAL_DATA = "30000002";

        /**
         * パラメータが不正
         */
        public static final String INVALID_INPUT = "10000002";

        /**
         * パラメータにnullが指定された
         */
        public static final String EMPTY_USER_ID = "10000001";

        /**
         * 予期せぬ例外が発生した
         */
        public static final String UNEXPECTED_ERROR = "90000001";
    }

    /**
     * コンストラクタ
     * 
     * @param mes
     *            メッセージ
     * @param code
     *            エラーコード
     */
    public AddressBookException(String mes, String code) {
        this(mes, code, null);
    }

    /**
     * コンストラクタ
     * 
     * @param mes
     *            メッセージ
     * @param code
     *            エラーコード
     * @param cause
     *            {@link Throwable}
     */
    public AddressBookException(String mes, String code, Throwable cause) {
        super(mes, cause);
        // A null code falls back to UNEXPECTED_ERROR, so getErrorCode() never returns null and
        // callers can compare its result with equals directly.
        this.errorCode = (code != null) ? code : Error.UNEXPECTED_ERROR;
    }

    /**
     * 発生したエラーコードを取得する
     * 
     * @return errorCode
     *         発生したエラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }

}
