// Stand-in for the REST wrapper library's BasicRestContext (jp.co.velralio.ssdk.sample.wrapper.client):
// a RestContext with the scheme the caller gives.
package jp.co.velralio.ssdk.sample.wrapper.client;

public class BasicRestContext implements RestContext {

    private final String scheme;

    public BasicRestContext(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String getScheme() {
        return scheme;
    }
}
