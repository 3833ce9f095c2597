// Stand-in for the REST wrapper library's ErrorResponseBody (jp.co.velralio.ssdk.sample.wrapper.common):
// the body of an error reply, {"errors": [{"messageId": "...", "message": "..."}, ...]}.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ErrorResponseBody extends Element implements ResponseBody {

    private static final String KEY_ERRORS = "errors";

    public ErrorResponseBody(Map<String, Object> values) {
        super(values);
    }

    public ErrorsArray getErrors() {
        List<Map<String, Object>> list = getArrayValue(KEY_ERRORS);
        return new ErrorsArray(list == null ? Collections.<Map<String, Object>>emptyList() : list);
    }

    public static class ErrorsArray implements Iterable<Errors> {

        private final List<Errors> errors = new ArrayList<Errors>();

        ErrorsArray(List<Map<String, Object>> list) {
            for (Map<String, Object> values : list) {
                errors.add(new Errors(values));
            }
        }

        @Override
        public Iterator<Errors> iterator() {
            return errors.iterator();
        }
    }

    public static class Errors extends Element {

        private static final String KEY_MESSAGE_ID = "messageId";
        private static final String KEY_MESSAGE = "message";

        Errors(Map<String, Object> values) {
            super(values);
        }

        public String getMessageId() {
            return getStringValue(KEY_MESSAGE_ID);
        }

        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }
    }
}
