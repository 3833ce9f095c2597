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
 * AuthProperty class.
 *
 */
public class AuthProperty extends ApiClient {

    private static final String REST_PATH_DEVICEINFO = "/rws/property/auth";

    /**
     * Constructor.
     *
     * @param restContext The RestContext object to use in this class
     */
    public AuthProperty(RestContext restContext) {
        super(restContext);
    }

    /**
     * Gets the value of setting.
     *
     * @param request The request object
     * @return The response object
     * @throws IOException if IO error occurs
     * @throws InvalidResponseException if invalid response is returned
     */
    public Response<GetAuthResponseBody> getParam(Request request)
            throws IOException, InvalidResponseException {
        // This GETs the base auth path; the authEx path is read by AuthExProperty.
        RestResponse res = execute(build("GET",
                REST_PATH_DEVICEINFO, request));
        // The body is decoded before the status check so that an error reply's content goes into
        // the thrown exception.
        Map<String, Object> objMap = GenericJsonDecoder.decodeToMap(
                res.makeContentString("UTF-8"));
        Log.d("SCA", "res body->" + objMap);

        // Only 200 is accepted; every other status turns into InvalidResponseException.
        switch (res.getStatusCode()) {
        case 200: // 200 OK
            return new Response<GetAuthResponseBody>(res,
                    new GetAuthResponseBody(objMap));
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
    public Response<UpdateAuthResponseBody> updateParam(Request request)
            throws IOException, InvalidResponseException {

        // The body may be null, so it is only logged when present.
        if (request.getBody() != null) {
            Log.d("SCA", "req body->" + request.getBody().toEntityString());
        }

        RestResponse res = execute(build("PUT",
                REST_PATH_DEVICEINFO, request));
        Map<String, Object> objMap = GenericJsonDecoder.decodeToMap(
                res.makeContentString("UTF-8"));
        Log.d("SCA", "res body->" + objMap);

        switch (res.getStatusCode()) {
        case 200: // 200 OK
            return new Response<UpdateAuthResponseBody>(res,
                    new UpdateAuthResponseBody(objMap));
        default:
            throw Utils.createInvalidResponseException(res, objMap);
        }
    }
}
