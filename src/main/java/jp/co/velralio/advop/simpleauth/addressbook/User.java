/*
 * Holds one address-book user: an id, password and card id fixed at construction, an entry id,
 * profile strings, six permission strings and a prior-login flag. The address book fills the
 * profile and permissions through package-private setters after construction. String getters other
 * than getId and getCardId turn null into an empty string, and toString masks the password.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

/**
 * アドレス帳のユーザ情報をまとめたクラス
 */
public class User {

    public static final String PERMISSION_ALL = "all";
    public static final String PERMISSION_NONE = "none";

    private final String id;
    private final String pw;
    private final String cardId;
    /**
     * Stays -1 when the three-argument constructor is used; the four-argument one overwrites it.
     */
    private long entryId = -1;

    private String name = null;
    private String displayName = null;
    private String serialId = null;
    private String email = null;
    private String faxNumber = null;
    private String billingCode = null;

    /**
     * "none" holds only until a setter runs; setAddressBookEntry may store null, which the getters
     * report as an empty string rather than "none".
     */
    private String copierPermission = PERMISSION_NONE;
    private String documentServerPermission = PERMISSION_NONE;
    private String faxPermission = PERMISSION_NONE;
    private String scannerPermission = PERMISSION_NONE;
    private String printerPermission = PERMISSION_NONE;
    private String browsePermission = PERMISSION_NONE;

    private boolean isPriorLogin = false;

    /**
     * The id is required; password and card id may be null.
     */
    public User(String id, String pw, String cardId) {
        if (id == null) {
            throw new NullPointerException("id is null.");
        }

        this.id = id;
        this.pw = pw;
        this.cardId = cardId;
    }

    public User(long entryId, String id, String pw, String cardId) {
        this(id, pw, cardId);
        this.entryId = entryId;
    }

    public void setPriorLogin(boolean isPriorLogin) {
        this.isPriorLogin = isPriorLogin;
    }

    public boolean isPriorLogin() {
        return isPriorLogin;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        // A null password, as for users read by getUsers, comes back as an empty string.
        return pw != null ? pw : "";
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * Package-private, so only code in this package can fill profile and permission data.
     */
    void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name != null ? name : "";
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : "";
    }

    void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSerialId() {
        return serialId != null ? serialId : "";
    }

    void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email != null ? email : "";
    }

    void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getFaxNumber() {
        return faxNumber != null ? faxNumber : "";
    }

    void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getBillingCode() {
        return billingCode != null ? billingCode : "";
    }

    void setCopierPermission(String copierPermission) {
        this.copierPermission = copierPermission;
    }

    public String getCopierPermission() {
        return copierPermission != null ? copierPermission : "";
    }

    void setDocumentServerPermission(String permission) {
        this.documentServerPermission = permission;
    }

    public String getDocumentServerPermission() {
        return documentServerPermission != null ? documentServerPermission : "";
    }

    void setFaxPermission(String faxPermission) {
        this.faxPermission = faxPermission;
    }

    public String getFaxPermission() {
        return faxPermission != null ? faxPermission : "";
    }

    void setScannerPermission(String scannerPermission) {
        this.scannerPermission = scannerPermission;
    }

    public String getScannerPermission() {
        return scannerPermission != null ? scannerPermission : "";
    }

    void setPrinterPermission(String printerPermission) {
        this.printerPermission = printerPermission;
    }

    public String getPrinterPermission() {
        return printerPermission != null ? printerPermission : "";
    }

    void setBrowsePermission(String browsePermission) {
        this.browsePermission = browsePermission;
    }

    public String getBrowsePermission() {
        return browsePermission != null ? browsePermission : "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes id-***-cardId followed by the six permissions joined by hyphens, e.g.
        // "u1-***-null-none-none-all-none-none-none"; fields are appended raw, so null prints as
        // "null".
        sb.append(id).append("-***-").append(cardId);
        sb.append("-").append(copierPermission);
        sb.append("-").append(documentServerPermission);
        sb.append("-").append(faxPermission);
        sb.append("-").append(scannerPermission);
        sb.append("-").append(printerPermission);
        sb.append("-").append(browsePermission);

        return sb.toString();
    }
}
