/*
 * Wraps the decoded JSON map of a 200 reply from AuthProperty.getParam so it can be read through
 * the Auth accessors.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * GetAuthResponseBody class.
 *
 */
public class GetAuthResponseBody extends Auth implements ResponseBody {

    GetAuthResponseBody(Map<String, Object> values) {
        super(values);
    }

}
