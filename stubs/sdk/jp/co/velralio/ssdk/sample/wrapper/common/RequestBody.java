// Stand-in for the REST wrapper library's RequestBody (jp.co.velralio.ssdk.sample.wrapper.common):
// the body a request sends, with its content type.
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface RequestBody {

    String getContentType();

    String toEntityString();
}
