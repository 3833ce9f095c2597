/*
 * Drives AddressActivity with taps, opened the way the settings menu opens it, and checks the row
 * count, the selected-count label and which users end with priorUser TRUE in the provider.
 * Selection changes reach the provider only when OK is pressed; back leaves the stored flags as
 * they were. The last test uses UserDataHolder directly to pin the 100-destination limit and which
 * entries may be added.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;
import devicehost.DeviceHost;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The priority login users, as the menu opens them, against the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    private final DeviceHost host = new DeviceHost();

    /** Opened as the menu's button does with auth on. Seeded priority users: entries 1 and 2. */
    private AddressActivity open() {
        // The IS_CUSTOM_AUTH_ON extra matches MenuActivityTest, which asserts the menu passes true
        // when opening this screen.
        Intent intent = new Intent().setClassName(host.app, AddressActivity.class.getName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("IS_CUSTOM_AUTH_ON", true);
        return host.start(AddressActivity.class, intent);
    }

    private int rows() {
        // Row count of the grid's adapter, that is, the entries of the tag now shown.
        return ((GridView) host.find("list")).getAdapter().getCount();
    }

    /**
     * Reads the stored flags straight from the provider, ordered by entryId, so assertions compare
     * ordered id lists and see only what the activity has written.
     */
    private List<Long> priorUsers() {
        List<Long> ids = new ArrayList<Long>();
        try (Cursor c = host.app.getContentResolver().query(
                Uri.parse("content://jp.co.velralio.advop.auth.provider.addressbook/users"),
                new String[] {"entryId"}, "priorUser=?", new String[] {"TRUE"}, "entryId")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    @Test
    public void entriesOfATagAreListedSelectedAndReleased() {
        AddressActivity activity = open();
        // Tag 1's eleven entries come in two pages.
        assertEquals(11, rows());
        assertEquals("2", host.text("selected_cnt_val"));

        // A tag tap swaps the list to that tag's entries; a name tap toggles that user, so Chiba
        // takes the count from 2 to 3 and back to 2.
        host.tap("CD");
        assertEquals(2, rows());
        host.tap("Chiba");
        assertEquals("3", host.text("selected_cnt_val"));
        host.tap("Chiba");
        assertEquals("2", host.text("selected_cnt_val"));
        // Select all adds this tag's two rows to the earlier selection, 2 + 2 = 4. Release all
        // removes only those two, back to 2, because entries 1 and 2 stay selected.
        host.tap("btn_select_all");
        assertEquals("4", host.text("selected_cnt_val"));
        host.tap("btn_release_all");
        assertEquals("2", host.text("selected_cnt_val"));

        // Back finishes without writing, so only entries 1 and 2 remain flagged.
        host.tap("btn_back");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(1L, 2L), priorUsers());
    }

    @Test
    public void aConfigurationChangeKeepsTheListWorking() {
        AddressActivity activity = open();
        // The rebuilt activity must still take taps and write the seeded selection plus Chiba on
        // OK.
        activity.recreate();
        host.settle();
        host.tap("Chiba");
        assertEquals("3", host.text("selected_cnt_val"));
        host.tap("btn_ok");
        assertEquals(Arrays.asList(1L, 2L, 3L), priorUsers());
    }

    @Test
    public void okWritesThePriorFlagsAndCloses() {
        AddressActivity activity = open();
        host.tap("Aoki");
        host.tap("Chiba");
        // OK writes exactly the selection: Aoki, entry 1, was toggled off and Chiba, entry 3, on,
        // giving 2 and 3.
        host.tap("btn_ok");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(2L, 3L), priorUsers());
    }

    @Test
    public void selectionStopsAtTheLimitOf100() {
        open();
        // Tag RST has 105 entries, more than the limit, so select all first shows the confirmation
        // message and, after button_right, stops at 100.
        host.tap("RST");
        assertEquals(105, rows());
        host.tap("btn_select_all");
        assertEquals(host.app.getString(jp.co.velralio.advop.simpleauth.R.string.address_update_conf_001),
                host.text("message_message_area"));
        host.tap("button_right");
        assertEquals("100", host.text("selected_cnt_val"));

        GridView list = (GridView) host.find("list");
        // Position 104 is the last row and was left unselected, since the count stays 100;
        // clicking it at the limit shows the limit message instead of adding.
        list.performItemClick(null, 104, list.getItemIdAtPosition(104));
        host.settle();
        assertEquals(host.app.getString(jp.co.velralio.advop.simpleauth.R.string.address_limit_001),
                host.text("message_message_area"));
        host.tap("button_right");
        assertEquals("100", host.text("selected_cnt_val"));

        host.tap("btn_ok");
        assertEquals(100, priorUsers().size());
    }

    @Test
    public void writeFailureShowsTheErrorDialog() {
        AddressActivity activity = open();
        host.tap("Chiba");
        // A busy address book makes the write fail: the error dialog shows the message and code
        // 20000001, and the activity stays open.
        host.addressBook.busy = true;
        host.tap("btn_ok");
        assertEquals(host.app.getString(jp.co.velralio.advop.simpleauth.R.string.address_update_err_002),
                host.text("message_message_area"));
        assertEquals("20000001", host.text("error"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void limitCountsEachUserOnceAndRejectsGroups() {
        UserDataHolder holder = new UserDataHolder(host.app);
        // Group g's members 1 and 2 are also added below as plain users, so counting each user
        // once gives 99, not 101.
        holder.addDestinationSettingItem(holder.createAddressbookDestinationSetting(
                "g", "group", Entry.EntryKind.GROUP, Arrays.asList("1", "2"), 0));
        for (int i = 1; i < 100; i++) {
            holder.addDestinationSettingItem(holder.createAddressbookDestinationSetting(
                    String.valueOf(i), "user", null, null, i));
        }
        // 1 to 99, with the group's members counted, not the group itself.
        assertEquals(99, holder.getCountWithoutGroupEntryId());
        // The check holds while the count is below 100 and fails once user 100 makes it exactly
        // 100.
        assertTrue(holder.checkDestinationLimit());
        holder.addDestinationSettingItem(holder.createAddressbookDestinationSetting("100", "user", null, null, 100));
        assertFalse(holder.checkDestinationLimit());

        // Only a user entry with a login user name may be added; a group, or a user whose
        // loginUserName is null, is refused.
        assertTrue(holder.checkAddEntryList(entry("user", "login")));
        assertFalse(holder.checkAddEntryList(entry("group", "login")));
        assertFalse(holder.checkAddEntryList(entry("user", null)));
    }

    /**
     * Builds an Entry from the raw map shape: entryKind as a one-element list, loginUserName
     * nested in the userCodeData map.
     */
    private static Entry entry(String kind, String loginUserName) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("entryKind", Collections.singletonList(kind));
        values.put("userCodeData", Collections.<String, Object>singletonMap("loginUserName", loginUserName));
        return new Entry(values);
    }
}
