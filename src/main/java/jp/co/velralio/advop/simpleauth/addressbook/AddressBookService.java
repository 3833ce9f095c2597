/*
 * Contract for starting address-book registration and obtaining an AddressBook.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

public interface AddressBookService {

    /**
     * 初期化する
     */
    public void initialize();

    /**
     * AddressBookを取得する
     * 
     * @return AddressBook
     */
    public AddressBook getAddressBook();
}
