// Stand-in for the REST wrapper library's TagArray (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// the tags of a tag list reply.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagArray {

    private final List<Tag> tags = new ArrayList<Tag>();

    public TagArray(List<Map<String, Object>> list) {
        for (Map<String, Object> values : list) {
            tags.add(new Tag(values));
        }
    }

    public int size() {
        return tags.size();
    }

    public Tag get(int index) {
        return tags.get(index);
    }
}
