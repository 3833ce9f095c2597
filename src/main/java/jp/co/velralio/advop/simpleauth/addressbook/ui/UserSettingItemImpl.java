package jp.co.velralio.advop.simpleauth.addressbook.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * The implement of destination setting item.
 */
public final class UserSettingItemImpl implements UserSettingItem {
  private static final String NAME_TYPE = "nameType";
  private static final String TYPE_ADDRESSBOOK = "addressbook";
  private static final String NAME_ADDRESSBOOK_USER_SETTING = "addressbookUserSetting";

  private static final String NAME_ENTRY_ID = "entryId";
  private static final String NAME_REGISTRATION_NO = "registrationNo";

  private String entryId = null;
  private int registrationNo = 0; 

  private String keyDisplay = null;
  private Entry.EntryKind entryKind = null;
  private List<String> entryList = null;

  /**
   * Gets the entry ID.
   * @return the entry ID.
   */
  public String getEntryId() {
    return entryId;
  }
  
  /**
   * Sets the entry ID.
   * @param entryId the entry ID.
   */
  public void setEntryId(String entryId) {
    this.entryId = entryId;
  }
  
  /**
   * Gets the registered list number.
   * @return the registered list number.
   */
  public int getRegistrationNo() {
    return registrationNo;
  }
  
  /**
   * Sets the registered list number.
   * @param registrationNo The registered list number.
   */
  public void setRegistrationNo(int registrationNo) {
    this.registrationNo = registrationNo;
  }

  /**
   * Gets the displayed keyword.
   * @return The displayed keyword.
   */
  public String getKeyDisplay() {
    return keyDisplay;
  }

  /**
   * Sets the displayed keyword.
   * @param keyDisplay The displayed keyword.
   */
  public void setKeyDisplay(String keyDisplay) {
    this.keyDisplay = keyDisplay;
  }

  /**
   * Gets the entry kind.
   * @return The entry kind.
   */
  public Entry.EntryKind getEntryKind() {
    return entryKind;
  }

/**
 * Sets the entry kind.
 * @param entryKind The entry kind.
 */
  public void setEntryKind(Entry.EntryKind entryKind) {
    this.entryKind = entryKind;
  }

  /**
   * Gets the entry list.
   * @return The entry list.
   */
   public List<String> getEntryList() {
     return entryList;
   }

   /**
    * Sets the entry list.
    * @param entryList The list of entries.
    */
  public void setEntryList(List<String> entryList) {
    this.entryList = entryList;
  }

  /** {@inheritDoc} */
  @Override
  public Object getValue() {
    // The entry id key is left out when the id is null. The registration number is always written,
    // as 0 if it was never set.
    final Map<String, Object> addressbookDestinationSetting = new HashMap<String, Object>();
    if (entryId != null) {
      addressbookDestinationSetting.put(NAME_ENTRY_ID, entryId);
    }
    addressbookDestinationSetting.put(NAME_REGISTRATION_NO, registrationNo);

    // Output shape: {nameType: addressbook, addressbookUserSetting: {entryId, registrationNo}}.
    // Key display, kind and entry list are not included.
    final Map<String, Object> destinationSetting = new HashMap<String, Object>();
    destinationSetting.put(NAME_TYPE, TYPE_ADDRESSBOOK);
    destinationSetting.put(NAME_ADDRESSBOOK_USER_SETTING, addressbookDestinationSetting);

    return destinationSetting;
  }
}
