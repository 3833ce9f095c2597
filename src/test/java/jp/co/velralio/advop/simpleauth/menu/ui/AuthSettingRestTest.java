/*
 * Runs AuthSettingLogicImpl and the REST wrappers against DeviceRestServer, which startDevice
 * obtains before each test through DeviceRestServer.shared. It checks that auth switched on
 * through AuthProp and updateAuthProp reads back on. It also checks that the update body carries
 * only the writable keys, and that a refused request surfaces as InvalidResponseException with its
 * parsed error body.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import devicehost.DeviceRestServer;
import jp.co.velralio.advop.simpleauth.menu.logic.AuthSettingLogicImpl;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthProperty;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.UpdateAuthRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;

/** The settings menu's auth settings over REST, against the device REST API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthSettingRestTest {

    private final AuthSettingLogicImpl logic = new AuthSettingLogicImpl("0");

    @Before
    public void startDevice() throws Exception {
        DeviceRestServer.shared();
    }

    @Test
    public void authTurnedOnIsReadBack() {
        // The third argument marks this app as the chosen custom auth app, so only the server's
        // settings decide; as first read they give off.
        AuthProp prop = new AuthProp(logic.getAuthProp(), logic.getAuthExProp(), true);
        assertFalse(prop.isAuthON());

        // As MenuActivity does: switch on, then PUT a copy of the Auth values.
        prop.setAuthON(true);
        // A non-null result means the PUT went through; the new read afterwards shows the change
        // was stored by the server, not only held in prop.
        assertNotNull(logic.updateAuthProp(prop.getAuth().cloneValues()));

        assertTrue(new AuthProp(logic.getAuthProp(), logic.getAuthExProp(), true).isAuthON());
    }

    @Test
    public void updateBodySendsOnlyTheThreeWritableKeys() throws Exception {
        Map<String, Object> values = logic.getAuthProp().cloneValues();
        // The body wraps the values in a single settings object and leaves out every other key of
        // the cloned Auth values.
        JSONObject sent = new JSONObject(new UpdateAuthRequestBody(values).toEntityString());

        assertEquals(set("settings"), keys(sent));
        assertEquals(set("userAuthenticationMethod", "userAdministratorAuthenticationSetting",
                "customAuthenticationSetting"), keys(sent.getJSONObject("settings")));
    }

    @Test
    public void refusedReplyBecomesInvalidResponseException() throws Exception {
        try {
            // No X-SS-Authorization header.
            new AuthProperty(new BasicRestContext("https")).getParam(new Request());
            fail();
        } catch (InvalidResponseException e) {
            assertEquals(401, e.getStatusCode());
            assertTrue(e.hasBody());
            ErrorResponseBody.Errors error = e.getBody().getErrors().iterator().next();
            assertEquals("unauthorized", error.getMessageId());
            assertEquals("X-SS-Authorization is required", error.getMessage());
        }
    }

    private static Set<String> set(String... keys) {
        return new HashSet<String>(Arrays.asList(keys));
    }

    /**
     * Copies the keys from JSONObject's iterator into a set, so comparisons ignore order.
     */
    private static Set<String> keys(JSONObject object) {
        Set<String> keys = new HashSet<String>();
        for (Iterator<String> it = object.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        return keys;
    }
}
