package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import android.util.Log;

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

/**
 * AuthExProperty class.
 *
 */
public class AuthExProperty extends ApiClient {

    private static final String REST_PATH_DEVICEINFO = "/rws/property/auth/authEx";

    /**
     * Constructor.
     *
     * @param restContext the RestContext object to use
     */
    public AuthExProperty(RestContext restContext) {
        super(restContext);
    }

    /**
     * Gets the value of setting.
     *
     * @param request The request object
     * @return The response object
     * @throws IOException If IO error occurs
     * @throws InvalidResponseException If invalid response is returned
     */
    public Response<GetAuthExResponseBody> getParam(Request request)
            throws IOException, InvalidResponseException {
        // This GETs the extended auth path, so the reply carries only the AuthEx settings keys.
        RestResponse res = execute(build("GET",
                REST_PATH_DEVICEINFO, request));
        // The body is decoded before the status check so that a failure status can also pass its
        // decoded body into the exception.
        Map<String, Object> objMap = GenericJsonDecoder.decodeToMap(
                res.makeContentString("UTF-8"));
        Log.d("SCA", "res body->" + objMap);

        // Only 200 counts as success; any other status, including other 2xx codes, throws
        // InvalidResponseException.
        switch (res.getStatusCode()) {
        case 200: // 200 OK
            return new Response<GetAuthExResponseBody>(res,
                    new GetAuthExResponseBody(objMap));
        default:
            throw Utils.createInvalidResponseException(res, objMap);
        }
    }

    /**
     * Sets the value of setting.
     *
     * @param request The request object
     * @return The response object
     * @throws IOException If IO error occurs
     * @throws InvalidResponseException If invalid response is returned
     */
    public Response<UpdateAuthExResponseBody> updateParam(Request request)
            throws IOException, InvalidResponseException {

        // The request body is optional, and the null check keeps a PUT without a body from
        // throwing while it is logged.
        if (request.getBody() != null) {
            Log.d("SCA", "req body->" + request.getBody().toEntityString());
        }

        RestResponse res = execute(build("PUT",
                REST_PATH_DEVICEINFO, request));
        Map<String, Object> objMap = GenericJsonDecoder.decodeToMap(
                res.makeContentString("UTF-8"));
        Log.d("SCA", "res body->" + objMap);

        // A status other than 200 throws, so a returned Response always holds the device's reply
        // to a successful update.
        switch (res.getStatusCode()) {
        case 200: // 200 OK
            return new Response<UpdateAuthExResponseBody>(res,
                    new UpdateAuthExResponseBody(objMap));
        default:
            throw Utils.createInvalidResponseException(res, objMap);
        }
    }
}
