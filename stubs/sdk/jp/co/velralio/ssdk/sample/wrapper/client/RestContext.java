// Stand-in for the REST wrapper library's RestContext (jp.co.velralio.ssdk.sample.wrapper.client):
// how an ApiClient reaches the device REST API.
package jp.co.velralio.ssdk.sample.wrapper.client;

public interface RestContext {

    /** The URL scheme the requests use, "http" or "https". */
    String getScheme();
}
