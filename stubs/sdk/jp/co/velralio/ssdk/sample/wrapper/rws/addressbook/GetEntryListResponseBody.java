// Stand-in for the REST wrapper library's GetEntryListResponseBody (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// one page of a tag's entries: {"entryNum": N, "acquiredNumber": M, "entriesData": [...]}, where
// entryNum counts the tag's entries from the requested offset on and acquiredNumber those in this
// page, so a caller has all once entryNum <= acquiredNumber and else asks again at offset + M.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetEntryListResponseBody extends Element implements ResponseBody {

    private static final String KEY_ENTRY_NUM = "entryNum";
    private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
    private static final String KEY_ENTRIES_DATA = "entriesData";

    public GetEntryListResponseBody(Map<String, Object> values) {
        super(values);
    }

    public int getEntryNum() {
        Integer value = getIntegerValue(KEY_ENTRY_NUM);
        return value == null ? 0 : value;
    }

    public int getAcquiredNumber() {
        Integer value = getIntegerValue(KEY_ACQUIRED_NUMBER);
        return value == null ? 0 : value;
    }

    public EntryArray getEntriesData() {
        List<Map<String, Object>> list = getArrayValue(KEY_ENTRIES_DATA);
        return new EntryArray(list == null ? Collections.<Map<String, Object>>emptyList() : list);
    }
}
