// Stand-in for the REST wrapper library's fax JobSetting (jp.co.velralio.ssdk.sample.wrapper.rws.service.fax):
// the "jobSetting" object of a fax job request; CreateJobRequestBody only wraps its values.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class JobSetting extends WritableElement {

    public JobSetting(Map<String, Object> values) {
        super(values);
    }
}
