/*
 * Wraps the decoded JSON map of a 200 reply from AuthProperty.updateParam so it can be read
 * through the Auth accessors.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * UpdateAuthResponseBody class.
 *
 */
public class UpdateAuthResponseBody extends Auth implements ResponseBody {

    UpdateAuthResponseBody(Map<String, Object> values) {
        super(values);
    }

}
