// Stand-in for the REST wrapper library's Tag (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// an address book tag (an index tab): {"tagId": 2, "keyDisplay": "AB", "entryNum": 3}; a single tag
// reply also has "tagsEntryList": {"user": ["1", "4"]}, the ids of its entries by kind.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;
import java.util.Set;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class Tag extends Element {

    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_KEY_DISPLAY = "keyDisplay";
    private static final String KEY_ENTRY_NUM = "entryNum";
    private static final String KEY_TAGS_ENTRY_LIST = "tagsEntryList";

    public Tag(Map<String, Object> values) {
        super(values);
    }

    public int getTagId() {
        Integer value = getIntegerValue(KEY_TAG_ID);
        return value == null ? 0 : value;
    }

    public String getKeyDisplay() {
        return getStringValue(KEY_KEY_DISPLAY);
    }

    /** The number of entries in the tag. */
    public int getEntryNum() {
        Integer value = getIntegerValue(KEY_ENTRY_NUM);
        return value == null ? 0 : value;
    }

    public TagsEntryList getTagsEntryList() {
        Map<String, Object> value = getObjectValue(KEY_TAGS_ENTRY_LIST);
        return value == null ? null : new TagsEntryList(value);
    }

    /** The entry ids of a tag, a list of ids under each entry kind. */
    public static class TagsEntryList extends Element {

        public TagsEntryList(Map<String, Object> values) {
            super(values);
        }

        public Set<String> getKeys() {
            return values.keySet();
        }
    }
}
