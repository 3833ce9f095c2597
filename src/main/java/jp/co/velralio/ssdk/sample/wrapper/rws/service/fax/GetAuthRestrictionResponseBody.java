/*
 * Gives read access to a decoded authentication-restriction response map, exposing the
 * loginPermission flag and the restrictionPanelId list of strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

    private static final String KEY_LOGIN_PERMISSION = "loginPermission";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
    
    /**
     * Passes the map to Element without checking for either key.
     */
    public GetAuthRestrictionResponseBody(Map<String, Object> values) {
        super(values);
    }    
    
    public Boolean getLoginPermission() {
        return getBooleanValue(KEY_LOGIN_PERMISSION);
    }
    
    public List<String> getRestrictionPanelId() {
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }    
}
