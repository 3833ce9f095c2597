// Stand-in data of the device: loads seed.json (beside this file, on the test classpath), the one
// seed that the device stand-ins share: the REST API stand-in (DeviceRestServer) serves its auth
// settings, tags and entries, and the address book content provider stand-in holds its users.
// An entry's registration number on the device is its entryId. A "generated" item of the seed adds
// count entries from firstEntryId on, each from its template with %d in its texts replaced by the
// entry id (for a tag with more entries than the priority users' limit).
package devicehost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SeedData {

    /** One address book user. */
    public static final class Entry {
        public final long entryId;
        /** The login user code. */
        public final String userId;
        public final String password;
        /** The card's id text, null for a user without a card. */
        public final String cardId;
        public final String name;
        public final String displayName;
        public final String email;
        public final String copierPermission;
        public final String documentServerPermission;
        public final String faxPermission;
        public final String scannerPermission;
        public final String printerPermission;
        public final String browserPermission;
        public final boolean priorUser;
        /** The ids of the tags the entry is in. */
        public final List<Integer> tags;

        private Entry(JSONObject o) throws JSONException {
            entryId = o.getLong("entryId");
            userId = o.getString("userId");
            password = o.getString("password");
            cardId = o.isNull("cardId") ? null : o.getString("cardId");
            name = o.getString("name");
            displayName = o.getString("displayName");
            email = o.optString("email", null);
            copierPermission = o.getString("copierPermission");
            documentServerPermission = o.getString("documentServerPermission");
            faxPermission = o.getString("faxPermission");
            scannerPermission = o.getString("scannerPermission");
            printerPermission = o.getString("printerPermission");
            browserPermission = o.getString("browserPermission");
            priorUser = o.getBoolean("priorUser");
            List<Integer> list = new ArrayList<Integer>();
            JSONArray array = o.getJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            tags = Collections.unmodifiableList(list);
        }
    }

    /** One address book tag (index tab). */
    public static final class Tag {
        public final int tagId;
        public final String keyDisplay;

        private Tag(JSONObject o) throws JSONException {
            tagId = o.getInt("tagId");
            keyDisplay = o.getString("keyDisplay");
        }
    }

    private static JSONObject seed;

    private SeedData() {
    }

    /** The entries in the seed's order. */
    public static List<Entry> entries() {
        try {
            List<Entry> list = new ArrayList<Entry>();
            JSONArray array = load().getJSONArray("entries");
            for (int i = 0; i < array.length(); i++) {
                list.add(new Entry(array.getJSONObject(i)));
            }
            JSONArray generated = load().optJSONArray("generated");
            for (int i = 0; generated != null && i < generated.length(); i++) {
                JSONObject rule = generated.getJSONObject(i);
                JSONObject template = rule.getJSONObject("template");
                for (int n = 0; n < rule.getInt("count"); n++) {
                    long entryId = rule.getLong("firstEntryId") + n;
                    JSONObject o = new JSONObject(template.toString()).put("entryId", entryId);
                    for (Iterator<String> keys = template.keys(); keys.hasNext();) {
                        String key = keys.next();
                        if (template.get(key) instanceof String) {
                            o.put(key, template.getString(key).replace("%d", String.valueOf(entryId)));
                        }
                    }
                    list.add(new Entry(o));
                }
            }
            return list;
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public static List<Tag> tags() {
        try {
            List<Tag> list = new ArrayList<Tag>();
            JSONArray array = load().getJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                list.add(new Tag(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    /** The device's auth settings at start, a new map on each call. */
    public static Map<String, Object> auth() {
        try {
            JSONObject auth = load().getJSONObject("auth");
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = auth.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, auth.get(key));
            }
            return map;
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    private static synchronized JSONObject load() {
        if (seed == null) {
            try (InputStream in = SeedData.class.getResourceAsStream("seed.json")) {
                if (in == null) {
                    throw new IllegalStateException("devicehost/seed.json is not on the classpath");
                }
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read seed.json", e);
            }
        }
        return seed;
    }
}
