// Stand-in for the REST wrapper library's Addressbook (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// the client of the device address book REST API.
//   GET /rws/addressbook/entries?tagId=T[&offset=N]  entries of tag T from offset N (one page)
//   GET /rws/addressbook/tags                        all tags
//   GET /rws/addressbook/tags/{tagId}                one tag with the entry ids it holds
// Only 200 is success; any other status throws InvalidResponseException.
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

public class Addressbook extends ApiClient {

    private static final String PATH_ENTRIES = "/rws/addressbook/entries";
    private static final String PATH_TAGS = "/rws/addressbook/tags";

    public Addressbook(RestContext restContext) {
        super(restContext);
    }

    public Response<GetEntryListResponseBody> getEntryList(Request request)
            throws IOException, InvalidResponseException {
        RestResponse res = execute(build("GET", PATH_ENTRIES, request));
        return new Response<GetEntryListResponseBody>(res, new GetEntryListResponseBody(decode(res)));
    }

    public Response<GetTagListResponseBody> getTagList(Request request)
            throws IOException, InvalidResponseException {
        RestResponse res = execute(build("GET", PATH_TAGS, request));
        return new Response<GetTagListResponseBody>(res, new GetTagListResponseBody(decode(res)));
    }

    public Response<GetTagResponseBody> getTag(Request request, String tagId)
            throws IOException, InvalidResponseException {
        RestResponse res = execute(build("GET", PATH_TAGS + "/" + tagId, request));
        return new Response<GetTagResponseBody>(res, new GetTagResponseBody(decode(res)));
    }

    private Map<String, Object> decode(RestResponse res) throws IOException, InvalidResponseException {
        Map<String, Object> values = GenericJsonDecoder.decodeToMap(res.makeContentString("UTF-8"));
        if (res.getStatusCode() != 200) {
            throw Utils.createInvalidResponseException(res, values);
        }
        return values;
    }
}
