// Stand-in for the REST wrapper library's GetTagResponseBody (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// the reply for one tag, a Tag with its tagsEntryList.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetTagResponseBody extends Tag implements ResponseBody {

    public GetTagResponseBody(Map<String, Object> values) {
        super(values);
    }
}
