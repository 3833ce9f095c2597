/*
 * Reads and writes the device's Auth and AuthEx authentication settings over REST through the
 * property wrapper classes. Each of the four property methods builds a fresh header, Request and
 * BasicRestContext per attempt, calls the wrapper, and on InvalidResponseException or IOException
 * logs the error, sleeps and tries again. After ten failed attempts it returns null, so callers
 * must handle null and expect the calling thread to block for at least ten seconds of sleeps plus
 * request time. The two app-setting methods only delegate to a new AuthSetting and make no REST
 * call. productId is fixed at construction and sent as X-Application-Id on every request.
 */
package jp.co.velralio.advop.simpleauth.menu.logic;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.menu.ui.AuthSetting;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthExProperty;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthProperty;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.GetAuthExResponseBody;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.GetAuthResponseBody;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.UpdateAuthExRequestBody;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.UpdateAuthExResponseBody;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.UpdateAuthRequestBody;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.UpdateAuthResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * 認証アプリ設定用のRESTアクセス機能実装
 *
 */
public class AuthSettingLogicImpl implements AuthSettingLogic {

	/**
	 * Never null, enforced by the constructor.
	 */
	private final String productId;
	
	private static final String KEY_X_AUTHORIZATION = "X-SS-Authorization";
	private static final String VAL_X_AUTHORIZATION = "JExvY2FsU3lzdGVtATo=";
	
	/**
	 * Total attempts, not extra retries: waitRetry also runs after the last failure, so ten
	 * failures cost ten seconds of sleep.
	 */
	private static final int ACCESS_RETRY_TIME = 10;
	
	/**
	 * Milliseconds passed to Thread.sleep: 1 * 1000 = 1000 ms between attempts.
	 */
	private static final int ACCESS_RETRY_INTERVAL = 1 * 1000;
	
	public AuthSettingLogicImpl(String productId) {
		// Fails at construction rather than on the first request header.
		if (productId == null) {
			throw new NullPointerException("productId must not be null.");
		}
		this.productId = productId;
	}
	
	@Override
	public Auth getAuthProp() {
		Response<GetAuthResponseBody> response = null;
		for(int i=0; i<ACCESS_RETRY_TIME; i++) {
			// リクエストヘッダを作成
			RequestHeader reqHeader = getRequestHeader();
			// リクエストメッセージを作成
			Request request = new Request();
			request.setHeader(reqHeader);
			
			// A new context and wrapper are built on every attempt, so no state carries over from
			// a failed try.
			BasicRestContext context = new BasicRestContext("https");
			AuthProperty authProp = new AuthProperty(context);

			try {
				response = authProp.getParam(request);
			} catch (InvalidResponseException ire) {
				logOutputErrorResponse(ire);
				// Keeps response null so the check below retries instead of breaking.
				response = null;
			} catch (IOException ioe) {
				logOutputErrorResponse(ioe);
				response = null;
			}
			if(response == null) {
				waitRetry();
			} else {
				break;
			}
		}
		// Null means every attempt failed; the errors have already been logged.
		return response == null ? null : response.getBody();
	}

	@Override
	public Auth updateAuthProp(Map<String, Object> authParam) {
		// The body is built once and reused unchanged for every attempt.
		UpdateAuthRequestBody updateBody = new UpdateAuthRequestBody(authParam);
		Response<UpdateAuthResponseBody> response = null;
		for(int i=0; i<ACCESS_RETRY_TIME; i++) {
			// リクエストヘッダを作成
			RequestHeader reqHeader = getRequestHeader();
			// リクエストメッセージを作成
			Request request = new Request();
			request.setHeader(reqHeader);
			request.setBody(updateBody);
			
			BasicRestContext context = new BasicRestContext("https");
			AuthProperty authProp = new AuthProperty(context);

			try {
				response = authProp.updateParam(request);
			} catch (InvalidResponseException ire) {
				logOutputErrorResponse(ire);
				response = null;
			} catch (IOException ioe) {
				logOutputErrorResponse(ioe);
				response = null;
			}
			if(response == null) {
				waitRetry();
			} else {
				break;
			}
		}
		// The update response body is returned as the updated Auth, so the caller gets the
		// server's reply, not its own map.
		return response == null ? null : response.getBody();
	}
	
	@Override
	public AuthEx getAuthExProp() {
		Response<GetAuthExResponseBody> response = null;
		for(int i=0; i<ACCESS_RETRY_TIME; i++) {
			// リクエストヘッダを作成
			RequestHeader reqHeader = getRequestHeader();
			// リクエストメッセージを作成
			Request request = new Request();
			request.setHeader(reqHeader);
			
			BasicRestContext context = new BasicRestContext("https");
			AuthExProperty authExProp = new AuthExProperty(context);

			try {
				response = authExProp.getParam(request);
			} catch (InvalidResponseException ire) {
				logOutputErrorResponse(ire);
				response = null;
			} catch (IOException ioe) {
				logOutputErrorResponse(ioe);
				response = null;
			}
			if(response == null) {
				waitRetry();
			} else {
				break;
			}
		}
		return response == null ? null : response.getBody();
	}
	
	@Override
	public AuthEx updateAuthExProp(Map<String, Object> authExParam) {
		// As in updateAuthProp, one body is shared by all attempts.
		UpdateAuthExRequestBody updateBody = new UpdateAuthExRequestBody(authExParam);
		Response<UpdateAuthExResponseBody> response = null;
		for(int i=0; i<ACCESS_RETRY_TIME; i++) {
			// リクエストヘッダを作成
			RequestHeader reqHeader = getRequestHeader();
			// リクエストメッセージを作成
			Request request = new Request();
			request.setHeader(reqHeader);
			request.setBody(updateBody);
			
			BasicRestContext context = new BasicRestContext("https");
			AuthExProperty authExProp = new AuthExProperty(context);

			try {
				response = authExProp.updateParam(request);
			} catch (InvalidResponseException ire) {
				logOutputErrorResponse(ire);
				response = null;
			} catch (IOException ioe) {
				logOutputErrorResponse(ioe);
				response = null;
			}
			if(response == null) {
				waitRetry();
			} else {
				break;
			}
		}
		return response == null ? null : response.getBody();
	}

	@Override
	public boolean getAuthAppSetting(Context context) {
		// A new AuthSetting is made on each call, so no setting state is held in this class.
		AuthSetting authSetting = new AuthSetting();
		return authSetting.isEnabled(context);
	}

	@Override
	public boolean updateAuthAppSetting(Context context, boolean enabled) {
		AuthSetting authSetting = new AuthSetting();
		return authSetting.update(context, enabled);
	}

	/**
	 * リクエストヘッダ取得
	 * 
	 * @return リクエストヘッダ
	 */
	private RequestHeader getRequestHeader() {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", productId);
		// Each request carries the fixed authorization constant together with the product ID.
		header.put(KEY_X_AUTHORIZATION, VAL_X_AUTHORIZATION);
		return header;
	}
	
	/**
	 * For InvalidResponseException, logs the message, then the HTTP status code and one "messageId
	 * : message" line per error entry; other exceptions log just class name and message.
	 */
	private void logOutputErrorResponse(Exception e) {
		if (e instanceof InvalidResponseException) {
			InvalidResponseException ire = (InvalidResponseException)e;
			Log.e("SCA", new StringBuilder(ire.getClass().getSimpleName()).append("#").append(ire.getMessage()).toString());
			StringBuffer buf = new StringBuffer();
			buf.append("Request failed.").append("\n");
			buf.append("  ").append("Error code = ").append(ire.getStatusCode()).append("\n");
			// The error body is read only when present, so a response without a body still logs
			// its status code.
			if (ire.hasBody()) {
				ErrorResponseBody errorBody = ire.getBody();
				ErrorResponseBody.ErrorsArray errorsArray = errorBody.getErrors();
				for (Iterator<ErrorResponseBody.Errors> itr = errorsArray.iterator(); itr.hasNext();) {
					ErrorResponseBody.Errors errors = itr.next();
					buf.append("    ").append(errors.getMessageId()).append(" : ").append(errors.getMessage()).append("\n");
				}
			}
			Log.e("SCA", buf.toString());
		} else {
			Log.e("SCA", new StringBuilder(e.getClass().getSimpleName()).append("#").append(e.getMessage()).toString());
		}
	}
	
	private void waitRetry() {
		try {
			Thread.sleep(ACCESS_RETRY_INTERVAL);
		} catch (InterruptedException e) {
			Log.e("SCA", new StringBuilder(this.getClass().getSimpleName()).append("#").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString());
			// Restoring the interrupt flag makes every later Thread.sleep in the retry loop throw
			// at once, so remaining attempts run without waiting.
			Thread.currentThread().interrupt();
		}
	}
}
