/*
 * Wraps the decoded JSON map of a 200 reply from AuthExProperty.updateParam; only classes in this
 * package can construct it.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * UpdateAuthExResponseBody class.
 *
 */
public class UpdateAuthExResponseBody extends AuthEx implements ResponseBody {

    UpdateAuthExResponseBody(Map<String, Object> values) {
        super(values);
    }

}
