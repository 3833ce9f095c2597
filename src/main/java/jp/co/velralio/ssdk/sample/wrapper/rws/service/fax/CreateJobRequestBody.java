/*
 * Builds the JSON body of a fax job-creation request. Values live in the map handed to the
 * WritableElement parent and are read and written through typed accessors keyed by validateOnly
 * and jobSetting. toEntityString encodes that same map, and getContentType pairs the result with a
 * UTF-8 JSON media type.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * 
 * ジョブ登録要求ボディーを表します。
 * 
 *
 */
public class CreateJobRequestBody extends WritableElement implements RequestBody {
    
    private static final String KEY_VALIDATE_ONLY = "validateOnly";
    private static final String KEY_JOB_SETTING = "jobSetting";

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    
    /**
     * 
     * 空のコンストラクタです。
     * 
     */
    public CreateJobRequestBody() {
        // Starts with an empty map, so neither key appears in the encoded entity until a setter or
        // getJobSetting adds it.
        super(new HashMap<>());
    }
    
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }
    
    @Override
    public String toEntityString() {
        String entity;
        try {
            entity = JsonUtils.getEncoder().encode(this.values);
        } catch (EncodedException e) {
            // unexpected exception
            e.printStackTrace();
            // If encoding fails, the stack trace is printed and an empty JSON object is sent in
            // place of the body.
            entity="{}";
        }
        return entity;
    }
    
    // ------------------------------------
    // JSON Property
    // ------------------------------------
    
    /*
     * validateOnly
     */
    
    public Boolean getValidateOnly(){
        return getBooleanValue(KEY_VALIDATE_ONLY);
    }
    
    public void setValidateOnly(Boolean validateOnly){
        setBooleanValue(KEY_VALIDATE_ONLY, validateOnly);
    }
    
    public Boolean removeValidateOnly(){
        return removeBooleanValue(KEY_VALIDATE_ONLY);
    }
    
    /*
     * jobSetting
     */
    
    public JobSetting getJobSetting(){
        // When the key is absent, an empty element map is created and stored before the JobSetting
        // is built from it. Even a bare call therefore adds jobSetting to the entity.
        Map<String, Object> jobSettingValues = getObjectValue(KEY_JOB_SETTING);
        if(jobSettingValues == null){
            jobSettingValues = Utils.createElementMap();
            setObjectValue(KEY_JOB_SETTING, jobSettingValues);
        }
        return new JobSetting(jobSettingValues);
    }
    
    public JobSetting removeJobSetting(){
        Map<String, Object> jobSetting = removeObjectValue(KEY_JOB_SETTING);
        // Returns null rather than an empty JobSetting when nothing was stored under the key.
        return jobSetting == null ? null : new JobSetting(jobSetting);
    }
    
}
