/*
 * The console that starts the app as the device would (stand-in for the device's boot and its
 * touch panel): it boots the app under Robolectric, then reads commands from standard input, one
 * a line, and after each prints what is on screen, the broadcasts the app sent and the activities
 * of other apps it started.
 *
 *   card ID                      a card touches the reader
 *   type VIEW-ID TEXT            types TEXT into a field
 *   tap VIEW-ID                  taps a view; a word that is no view id taps the shown text
 *                                (a list row, a tag button)
 *   send ACTION [KEY=VALUE ...]  a system broadcast; true/false and numbers are typed, "1001" is
 *                                text, @URI sets the intent's data
 *   menu                         the home screen opens the settings menu
 *   show                         prints the screen again
 */
package devicehost;

import android.content.Intent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        DeviceHost host = new DeviceHost();
        host.boot();
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        long last = System.currentTimeMillis();
        String line;
        while ((line = in.readLine()) != null) {
            // Device time runs with the person's time, so delayed work and alarms come due.
            long now = System.currentTimeMillis();
            host.advance(Duration.ofMillis(now - last));
            last = now;
            String[] words = line.trim().split("\\s+");
            try {
                run(host, words, line.trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            print(host);
        }
    }

    private void run(DeviceHost host, String[] w, String line) {
        switch (w[0]) {
            case "card":
                host.card(w[1]);
                break;
            case "tap":
                host.tap(w[1]);
                break;
            case "type":
                host.type(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                break;
            case "send":
                host.send(DeviceHost.intent(w[1], Arrays.asList(w).subList(2, w.length)));
                break;
            case "menu":
                host.menu();
                break;
            case "show":
            case "":
                break;
            default:
                System.out.println("? card ID | type VIEW-ID TEXT | tap VIEW-ID | send ACTION [KEY=VALUE ...] | menu | show");
        }
    }

    private void print(DeviceHost host) {
        System.out.print(host.describe());
        host.appBroadcasts().forEach(i -> System.out.println("> " + DeviceHost.format(i)));
        for (Intent started; (started = host.nextStartedActivity()) != null;) {
            System.out.println("> start " + (started.getComponent() == null ? DeviceHost.format(started)
                    : started.getComponent().flattenToShortString()));
        }
        if (!Buzzer.getInstance().getPlayed().isEmpty()) {
            System.out.println("buzzer " + Buzzer.getInstance().getPlayed());
            Buzzer.getInstance().clear();
        }
        System.out.println("---");
    }
}
