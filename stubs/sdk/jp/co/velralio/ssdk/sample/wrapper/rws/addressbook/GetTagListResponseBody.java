// Stand-in for the REST wrapper library's GetTagListResponseBody (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// the tag list reply, {"tags": [...]}.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetTagListResponseBody extends Element implements ResponseBody {

    private static final String KEY_TAGS = "tags";

    public GetTagListResponseBody(Map<String, Object> values) {
        super(values);
    }

    public TagArray getTags() {
        List<Map<String, Object>> list = getArrayValue(KEY_TAGS);
        return new TagArray(list == null ? Collections.<Map<String, Object>>emptyList() : list);
    }
}
