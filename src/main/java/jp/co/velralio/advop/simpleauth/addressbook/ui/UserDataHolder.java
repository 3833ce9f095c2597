package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * This class holds the user information by UI.
 * This class can get the information of addressbook destination and priority user.
 */
public class UserDataHolder {
  /**
   * Tag id starts at 1 and is only changed through setTagId; nothing in this class reads it to
   * filter entries.
   */
  private int mTagId = DEFAULT_TAGID;
  private UserSetting mDestSetting = new UserSetting();
  // key: tab type, value: map(entry id, entry list)
  private Map<String, Map<String, List<String>>> mEntryMap =
      new HashMap<String, Map<String, List<String>>>();

  // The maximum number of priority login users.
  private static final int LIMIT_NUM_PRIOR_USERS = 100;

  /**
   * Created once in the constructor and shared through getPriorLoginUserSetting, so callers and
   * loadPriorLoginUserList work on the same store.
   */
  private final PriorLoginUserSetting mPriorLoginSettingHolder;

  public static final String ENTRY_LIST = "entryList";
  public static final String ADDRESS_CUR_TAB_ADDRESS = "TAB_ADDRESS";
  public static final String ADDRESS_PRIORITY_USER = "priority_user";
  public static final int DEFAULT_TAGID = 1;

  /**
   * Creates the instance of class.
   * @param context {@link Context}. Context of current application.
   */
  UserDataHolder(Context context) {
    mPriorLoginSettingHolder = new PriorLoginUserSetting(context);
  }

  /**
   * Loads priority user list.
   * @throws PriorLoginUserSetting.PriorLoginUserAccessException Exception occurs on accessing.
   */
  void loadPriorLoginUserList() throws PriorLoginUserSetting.PriorLoginUserAccessException {
    // The empty list is replaced on the next line; if get throws, the exception leaves this method
    // before any item is added.
    List<String> entryList = Collections.<String>emptyList();
    entryList = mPriorLoginSettingHolder.get(true);
    for (String entryId : entryList) {
      // Each stored id becomes an item with an empty display key, no kind, a null entry list and
      // registration number 0. A null list makes the id count as itself in the limit count.
      addDestinationSettingItem(
          createAddressbookDestinationSetting(entryId, "", null , null, 0));
    }
  }

  /**
   * Gets the priority login user setting.
   * @return the priority login user setting.
   */
  PriorLoginUserSetting getPriorLoginUserSetting() {
    return mPriorLoginSettingHolder;
  }

  /**
   * Creates address book destination setting. 
   * @param entryId The Entry ID of destination.
   * @param keyDisplay The displayed keyword.
   * @param entryKind The type of Entry(indivisual or group).
   * @param list The list of entry IDs.
   * @param registNumber The registered list number.
   * @return The instance of the destination setting.
   */
  public UserSettingItem createAddressbookDestinationSetting(String entryId,
      String keyDisplay, Entry.EntryKind entryKind, List<String> list, Integer registNumber) {
      UserSettingItemImpl dest = new UserSettingItemImpl();
      dest.setEntryId(entryId);
      dest.setKeyDisplay(keyDisplay);
      dest.setEntryKind(entryKind);
      dest.setEntryList(list);
      dest.setRegistrationNo(registNumber == null ? 0 : registNumber);
    return dest;
  }

  /**
   * Sets the TAG ID.
   * @param id The tag id.
   */
  public void setTagId(int id) {
    mTagId = id;
  }

  /**
   * Gets the TAG ID.
   * @return The tag id.
   */
  public int getTagid() {
    return mTagId;
  }

  /**
   * Gets the UserSetting.
   * @return The UserSetting.
   */
  public UserSetting getDestinationSetting() {
    return mDestSetting;
  }
  
  /**
   * Add the UserSettingItem to the UserSetting.
   * @param item The UserSettingItem.
   */
  public void addDestinationSettingItem(UserSettingItem item) {
    // Only UserSettingItemImpl items are tracked in the entry map, and all of them go under
    // ADDRESS_PRIORITY_USER. Other item types are added to the setting but never counted toward
    // the limit.
    if (item instanceof UserSettingItemImpl) {
      UserSettingItemImpl destItem = (UserSettingItemImpl) item;
      String tabType = ADDRESS_PRIORITY_USER;
      addEntry(tabType, destItem.getEntryId(), destItem.getEntryList());
    } 
    // The setting list accepts duplicates, while the entry map keeps one value per entry id, so
    // adding the same id twice gives two items but one counted entry.
    mDestSetting.add(item);
  }

  /**
   * Delete the UserSettingItem to the UserSetting.
   * @param item The UserSettingItem.
   */
  public void deleteDestinationSettingItem(UserSettingItem item) {
    if (item instanceof UserSettingItemImpl) {
      String tabType = ADDRESS_PRIORITY_USER;
      deleteEntry(tabType, ((UserSettingItemImpl) item).getEntryId());
    }
    // Removes the first item equal to the argument; the entry map loses the id even if another
    // item with the same id is still in the setting.
    mDestSetting.remove(item);
  }

  /**
   * Add the entry information into the map.
   * @param tabType The tab type of entry.
   * @param entryId The entry id.
   * @param entryList The list of entries.
   */
  private void addEntry (String tabType, String entryId, List<String> entryList) {
    // The map built here is only stored when this tab type has no map yet; otherwise the entry
    // goes into the existing map.
    Map<String, List<String>> entryListMap = 
        new HashMap<String, List<String>>();
    entryListMap.put(entryId, entryList);
    if (mEntryMap.containsKey(tabType)) {
      Map<String, List<String>> map = mEntryMap.get(tabType);
      map.put(entryId, entryList);
    } else {
      mEntryMap.put(tabType, entryListMap);
    }
  }

  /**
   * Delete the entry information from the map.
   * @param tabType The tab type of entry.
   * @param entryId  The entry id.
   */
  private void deleteEntry (String tabType, String entryId) {
    // Throws NullPointerException if nothing was ever added under this tab type.
    Map<String, List<String>> map = mEntryMap.get(tabType);
    map.remove(entryId);
  }

  /**
   * Gets the number of entry information.
   * @return The size of entry list WithoutGroupEntryId.
   */
  int getCountWithoutGroupEntryId() {
    List<String> entryList = new ArrayList<String>();
    for (String key : mEntryMap.keySet()) {
      Map<String, List<String>> entryListMap = mEntryMap.get(key);
      entryList.addAll(getEntryList(entryListMap));
    }

    // Ids are deduplicated within each tab map but not across tabs. For example, entries {a: null,
    // g: [a, b]} in one tab count 2, since a is already present.
    return entryList.size();
  }

  /**
   * Gets the entries except GROUP.
   * @param map The group information map.
   * @return The entry list.
   */
  private List<String> getEntryList(Map<String, List<String>> map) {
    List<String> entryList = new ArrayList<String>();
    if(map != null) {
      for(String key : map.keySet()) {
        List<String> list = map.get(key);
        // A null list marks a single entry, so the key itself is counted. A non-null list is
        // expanded into its member ids, and the key is not counted.
        if(list == null) {
          if(!entryList.contains(key)) {
            entryList.add(key);
          }
        }else{
          for(String entryId : list) {
            // Null member ids are skipped. Duplicates are dropped by a linear contains, so this is
            // quadratic in the number of ids.
            if(entryId != null && !entryList.contains(entryId)) {
              entryList.add(entryId);
            }
          }
        }
      }
    }
    return entryList;
  }

  /**
   * Searches the UserSettingItem via Entry info.
   * @param entry The Entry.
   * @return The UserSettingItem.
   */
  public UserSettingItem searchItem(Entry entry) {
    if (entry == null) {
      return null;
    }

    UserSettingItemImpl transferItem = null;
    // The loop does not stop at a match, so when several items share an id the last one is
    // returned. An item with a null entry id throws NullPointerException.
    for (UserSettingItem item : getDestinationSetting().getItems()) {
      if (item instanceof UserSettingItemImpl) {
        UserSettingItemImpl dest = (UserSettingItemImpl) item;
        if (dest.getEntryId().equals(entry.getEntryId())) {
          transferItem = dest;
        }
      }
    }

    return transferItem;
  }

  /**
   * Searches the UserSettingItem via entryId.
   * @param entryId The entryId.
   * @return The UserSettingItem.
   */
  UserSettingItem searchItem(String entryId) {
    if (entryId == null) {
      return null;
    }

    UserSettingItemImpl transferItem = null;
    for (UserSettingItem item : getDestinationSetting().getItems()) {
      if (item instanceof UserSettingItemImpl) {
        UserSettingItemImpl dest = (UserSettingItemImpl) item;
        if (dest.getEntryId().equals(entryId)) {
          transferItem = dest;
        }
      }
    }

    return transferItem;
  }

  /**
   * Checks the destination entries are less than limit or not.
   * @return true if the count of the entries is less than limit. 
   */
  public boolean checkDestinationLimit() {
    final int count = getCountWithoutGroupEntryId();
    // Strictly less than, so true means one more entry still fits. At 100 counted ids this returns
    // false.
    return count < LIMIT_NUM_PRIOR_USERS;
  }
  
  /**
   * Gets max size of the entry list.
   * @return The max size of the entry list.
   */
  public int getMaxSize() {
    return LIMIT_NUM_PRIOR_USERS;
  }

  /**
   * Checks the added entry contain GROUP info.
   * @param entry The entry to check.
   * @return true if it does not contain GROUP info.
   */
  public boolean checkAddEntryList(Entry entry) {
    boolean result = false;
    if (entry != null) {
      // An entry without user code data or a login user name is rejected before its kind is
      // checked.
      Entry.UserCodeData userCodeData = entry.getUserCodeData();
      if (userCodeData == null) {
        return result;
      } else if (userCodeData.getLoginUserName() == null) {
        return result;
      }
    }

    boolean groupFlg = false;
    // A null entry gets past the checks above and throws NullPointerException here.
    List<String> kindList = entry.getEntryKind();
    if (kindList != null) {
      for (String kind : kindList) {
        if (Entry.EntryKind.GROUP.getValue().equals(kind)) {
          groupFlg = true;
        }
      }
    }
    // Any GROUP kind rejects the entry; an entry with a null kind list is accepted.
    if (!groupFlg) {
      return true;
    }
    return result;
  }
}
