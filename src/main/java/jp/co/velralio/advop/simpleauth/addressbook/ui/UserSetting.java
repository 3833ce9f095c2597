/*
 * Keeps an ordered list of user setting items and turns it into a plain value, where getValue
 * builds a new list holding each item's own value in the same order. getItems hands out the live
 * backing list, so changes made through it change this setting too.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The destination setting hold.
 * @see UserSettingItem
 */
public final class UserSetting {
  private static final String NAME_DESTINATION_SETTING = "destinationSetting";

  private final List<UserSettingItem> items = new ArrayList<UserSettingItem>();

  public int size() {
    return items.size();
  }

  public UserSettingItem get(int index) {
    return items.get(index);
  }

  /**
   * Gets the destination setting items.
   * @return The destination setting items.
   */
  public List<UserSettingItem> getItems() {
    return items;
  }

  public boolean add(UserSettingItem info) {
    return items.add(info);
  }

  /**
   * The index must lie in range, or the list throws IndexOutOfBoundsException.
   */
  public UserSettingItem remove(int index) {
    return items.remove(index);
  }
  
  /**
   * Removes only the first item equal to info and returns false if none matches.
   */
  public boolean remove(UserSettingItem info) {
    return items.remove(info);
  }
  
  public void clear() {
    items.clear();
  }
  
  public Class<?> getCategory() {
    return UserSetting.class;
  }
  
  public String getName() {
    return NAME_DESTINATION_SETTING;
  }
  
  public Object getValue() {
    final List<Object> list = new ArrayList<Object>();
    // Loops over an array copy of the references, taken when the call starts.
    for (UserSettingItem info : items.toArray(new UserSettingItem[items.size()])) {
      list.add(info.getValue());
    }
    return list;
  }
}
