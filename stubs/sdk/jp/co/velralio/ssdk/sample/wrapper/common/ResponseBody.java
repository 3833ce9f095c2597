// Stand-in for the REST wrapper library's ResponseBody (jp.co.velralio.ssdk.sample.wrapper.common):
// marks the decoded body of a reply.
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface ResponseBody {
}
