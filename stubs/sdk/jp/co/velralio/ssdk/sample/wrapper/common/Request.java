// Stand-in for the REST wrapper library's Request (jp.co.velralio.ssdk.sample.wrapper.common): the
// header, query and body of one API call; any of them may be left unset.
package jp.co.velralio.ssdk.sample.wrapper.common;

public class Request {

    private RequestHeader header = null;
    private RequestQuery query = null;
    private RequestBody body = null;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public RequestQuery getQuery() {
        return query;
    }

    public void setQuery(RequestQuery query) {
        this.query = query;
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }
}
