/*
 * Wraps the decoded JSON map of a 200 reply from AuthExProperty.getParam so it can be read through
 * the AuthEx accessors.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * GetAuthExResponseBody class.
 *
 */
public class GetAuthExResponseBody extends AuthEx implements ResponseBody {

    GetAuthExResponseBody(Map<String, Object> values) {
        super(values);
    }

}
