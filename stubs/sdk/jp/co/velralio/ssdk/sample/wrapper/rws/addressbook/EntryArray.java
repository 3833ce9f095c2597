// Stand-in for the REST wrapper library's EntryArray (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// the entries of an entry list reply.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntryArray implements Iterable<Entry> {

    private final List<Entry> entries = new ArrayList<Entry>();

    public EntryArray(List<Map<String, Object>> list) {
        for (Map<String, Object> values : list) {
            entries.add(new Entry(values));
        }
    }

    public int size() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }

    @Override
    public Iterator<Entry> iterator() {
        return entries.iterator();
    }
}
