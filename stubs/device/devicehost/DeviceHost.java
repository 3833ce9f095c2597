/*
 * Stand-in for the device's system around the app (the host that starts it): it asks for the
 * custom auth app as the device does at boot, runs the services the app starts and the alarms it
 * sets (Robolectric only records them), delivers system broadcasts, and shows what is on screen.
 * It runs the app's activities as the system would (the one covered is stopped, a finished one
 * destroyed and the one below restarted) and its background tasks (AsyncTask) on a thread it
 * watches. It starts the device's REST API (one server a JVM, reset for each host).
 * Used by the console and by the tests.
 */
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.velralio.advop.simpleauth.device.DeviceManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DeviceHost {

    /** The ordered broadcast by which the device asks which app is its custom auth app. */
    public static final String ACTION_ASK_CUSTOM_AUTH =
            "jp.co.velralio.isdk.sdkservice.auth.custom.ASK_CUSTOM_AUTH_APP";

    private static final String[] PERMISSIONS = {
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION"
    };

    /** Quiet time after which background work counts as settled. */
    private static final long QUIET_MS = 60;

    public final Application app;
    public final AuthServiceStandIn authService;
    public final CardReaderService cardReader;
    public final AddressBookProvider addressBook;
    public final DeviceRestServer rest;
    private final ShadowApplication shadowApp;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final Map<Class<?>, Integer> starts = new HashMap<>();
    private final Set<Intent> hostBroadcasts = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Activities the app asked to start in other packages, not launched here. */
    private final List<Intent> otherActivities = new ArrayList<>();
    private final AtomicInteger tasksRunning = new AtomicInteger();
    private int broadcastsSeen = 0;
    private int startId = 0;

    public DeviceHost() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        ShadowAlarmManager.setAutoSchedule(true);
        // The device's own services hold the permissions its broadcasts are guarded by.
        shadowApp.grantPermissions(PERMISSIONS);
        authService = new AuthServiceStandIn(this);
        cardReader = CardReaderService.install(this);
        addressBook = AddressBookProvider.install();
        try {
            rest = DeviceRestServer.shared();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // One task at a time, as AsyncTask.execute runs them.
        ThreadPoolExecutor tasks = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "AsyncTask");
                    t.setDaemon(true);
                    return t;
                });
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksRunning.incrementAndGet();
            tasks.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasksRunning.decrementAndGet();
                }
            });
        });
    }

    /**
     * Boots the device: its auth service asks for the custom auth app and announces its state.
     *
     * @return the reply extras the app wrote into the custom-auth query
     */
    public Bundle boot() {
        Bundle reply = authService.boot();
        settle();
        return reply;
    }

    /** Asks for the custom auth app and runs what that starts. */
    public Bundle ask() {
        final Bundle[] reply = new Bundle[1];
        Intent ask = new Intent(ACTION_ASK_CUSTOM_AUTH);
        hostBroadcasts.add(ask);
        app.sendOrderedBroadcast(ask, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, null);
        settle();
        return reply[0];
    }

    /** Installs another app on the device, with the given meta-data (a Boolean or a String). */
    public static void install(String packageName, String metaKey, Object metaValue) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName).toString();
        info.applicationInfo.metaData = new Bundle();
        if (metaValue instanceof Boolean) {
            info.applicationInfo.metaData.putBoolean(metaKey, (Boolean) metaValue);
        } else {
            info.applicationInfo.metaData.putString(metaKey, (String) metaValue);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A card touches the reader. */
    public void card(String id) {
        try {
            cardReader.touch(id);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Sends a system broadcast and waits for what it sets off. */
    public void send(Intent intent) {
        deliver(intent);
        settle();
    }

    /** Sends a system broadcast without waiting for what it sets off. */
    void deliver(Intent intent) {
        hostBroadcasts.add(intent);
        app.sendBroadcast(intent);
    }

    public void send(String action, Object... keyValues) {
        Intent intent = new Intent(action);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof Boolean) {
                intent.putExtra(k, (Boolean) v);
            } else if (v instanceof Integer) {
                intent.putExtra(k, (Integer) v);
            } else {
                intent.putExtra(k, (String) v);
            }
        }
        send(intent);
    }

    /**
     * Runs the main looper, the services the app started, its activities, its background tasks and
     * threads until all is quiet.
     */
    public void settle() {
        Looper main = Looper.getMainLooper();
        long lastBusy = System.currentTimeMillis();
        while (true) {
            long look = System.currentTimeMillis();
            // In the order the work flows: device events, the app's threads and tasks, the looper.
            boolean busy = eventsWaiting() || appThreadsRunning() || tasksRunning.get() > 0
                    || !shadowOf(main).isIdle();
            shadowOf(main).idle();
            busy |= runStartedServices();
            busy |= launchStartedActivities();
            busy |= closeFinishedActivities();
            if (busy) {
                lastBusy = look;
            } else if (look - lastBusy >= QUIET_MS) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether device events wait in the app's queue for its threads. */
    private boolean eventsWaiting() {
        for (Object receiver : (List<?>) field(app, "mAuthEventReceivers")) {
            Object queue = receiver instanceof DeviceManager ? field(receiver, "queue") : null;
            if (queue != null) {
                synchronized (queue) {
                    return !((List<?>) field(queue, "queue")).isEmpty();
                }
            }
        }
        return false;
    }

    /**
     * Whether a plain thread the app started is at work: not waiting in wait() or sleep() (waiting
     * for a lock or a result of another thread counts as work), or to run once it is scheduled, as
     * its interrupt is pending.
     */
    private static boolean appThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || !t.getName().matches("Thread-\\d+")) {
                continue;
            }
            String top = e.getValue().length == 0 ? ""
                    : e.getValue()[0].getClassName() + "." + e.getValue()[0].getMethodName();
            boolean waiting = t.getState() == Thread.State.WAITING
                    || t.getState() == Thread.State.TIMED_WAITING;
            if (!waiting || t.isInterrupted() || !(top.equals("java.lang.Object.wait")
                    || top.equals("java.lang.Thread.sleep"))) {
                return true;
            }
        }
        return false;
    }

    /** A private field of one of the app's objects. */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the device: delayed work and alarms whose time comes run. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                continue;
            }
            Class<? extends Service> service = classOf(component, Service.class);
            ServiceController<?> controller = services.get(service);
            if (controller == null) {
                controller = Robolectric.buildService(service, intent).create();
                services.put(service, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            starts.merge(service, 1, Integer::sum);
            ran = true;
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<?> controller = intent.getComponent() == null ? null
                    : services.remove(classOf(intent.getComponent(), Service.class));
            if (controller != null) {
                controller.destroy();
            }
        }
        return ran;
    }

    /** The class of one of the app's components. */
    private static <T> Class<? extends T> classOf(ComponentName component, Class<T> kind) {
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many times the app started a service of its own. */
    public int starts(Class<? extends Service> service) {
        return starts.getOrDefault(service, 0);
    }

    /** Whether a service of the app is running. */
    public boolean isRunning(Class<? extends Service> service) {
        return services.containsKey(service);
    }

    /** Activities the app starts in its own package are launched as the system would. */
    private boolean launchStartedActivities() {
        boolean launched = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                otherActivities.add(intent);
                continue;
            }
            start(classOf(component, Activity.class), intent);
            launched = true;
        }
        return launched;
    }

    /** Finished activities are destroyed; the one they uncover is started again. */
    private boolean closeFinishedActivities() {
        boolean closed = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = activities.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            activities.remove(i);
            if (!stopped.remove(controller.get())) {
                controller.pause();
                Activity below = activity();
                if (below != null && stopped.remove(below)) {
                    controllerOf(below).restart().resume();
                }
                controller.stop();
            }
            controller.destroy();
            closed = true;
        }
        return closed;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException(String.valueOf(activity));
    }

    /** Starts an activity of the app, as the home screen or the system would. */
    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        Activity below = activity();
        if (below != null) {
            controllerOf(below).pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        activities.add(controller);
        if (below != null) {
            controllerOf(below).stop();
            stopped.add(below);
        }
        settle();
        return controller.get();
    }

    /** The home screen opens the app's launcher activity, the settings menu. */
    public Activity menu() {
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(classOf(home.getComponent(), Activity.class), home);
    }

    /** The topmost activity that is not finishing, or null. */
    public Activity activity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Broadcasts the app sent since the last call. */
    public List<Intent> appBroadcasts() {
        List<Intent> all = shadowApp.getBroadcastIntents();
        List<Intent> sent = new ArrayList<>();
        for (int i = broadcastsSeen; i < all.size(); i++) {
            // Explicit ones are the system's alarm deliveries.
            if (!hostBroadcasts.contains(all.get(i)) && all.get(i).getComponent() == null) {
                sent.add(all.get(i));
            }
        }
        broadcastsSeen = all.size();
        return sent;
    }

    /** The actions of the broadcasts the app sent since the last call. */
    public List<String> appBroadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : appBroadcasts()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /** The next activity of another package that the app asked to start, or null. */
    public Intent nextStartedActivity() {
        launchStartedActivities();
        return otherActivities.isEmpty() ? null : otherActivities.remove(0);
    }

    /** Root views shown, each with its title: overlay windows, the top activity, open dialogs. */
    public Map<View, String> roots() {
        Map<View, String> roots = new java.util.LinkedHashMap<>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf(
                (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.getContext() == app && v instanceof ViewAnimator) {
                roots.put(v, null);
            }
        }
        Activity top = activity();
        if (top != null) {
            roots.put(top.getWindow().getDecorView(), "activity " + top.getClass().getSimpleName());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.put(d.getWindow().getDecorView(), "dialog");
            }
        }
        return roots;
    }

    /** The auth screen's state, as the app's display controller holds it. */
    public String screen() {
        Object disp = ((List<?>) field(app, "mAuthEventReceivers")).get(0);
        return String.valueOf(field(disp, "mDispState"));
    }

    /**
     * The shown view with the given id name, searching the topmost root first; a word that is no
     * id name finds the shown text view with that text (list rows, tag buttons).
     */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = new ArrayList<>(roots().keySet());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findShown(roots.get(i), id, idName);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no shown view " + idName);
    }

    private View findShown(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id != 0 ? v.getId() == id
                : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (View child : shownChildren(v)) {
            View found = findShown(child, id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<View> shownChildren(View v) {
        List<View> children = new ArrayList<>();
        if (v instanceof ViewAnimator) {
            if (((ViewAnimator) v).getCurrentView() != null) {
                children.add(((ViewAnimator) v).getCurrentView());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                children.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return children;
    }

    /** The text of the shown text view with the given id name. */
    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    /** Taps a view; a view in a list row that does not take the click taps the row. */
    public void tap(String idName) {
        View v = find(idName);
        if (!v.performClick()) {
            while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
                v = (View) v.getParent();
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** What is on screen: each shown view that has an id, with its text. */
    public String describe() {
        StringBuilder sb = new StringBuilder("screen " + screen() + " (auth " + authService.state()
                + (authService.userId() == null ? "" : " " + authService.userId()) + ")\n");
        for (Map.Entry<View, String> root : roots().entrySet()) {
            if (root.getValue() != null) {
                sb.append(root.getValue()).append('\n');
            }
            describe(root.getKey(), sb, "  ");
        }
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String next = indent;
        if (v.getId() > 0 && v.getId() != View.NO_ID) {
            sb.append(indent).append(idName(v.getId()));
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                sb.append(" [checked]");
            }
            if (v.isSelected()) {
                sb.append(" [selected]");
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            sb.append('\n');
            next = indent + "  ";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append('"').append(((TextView) v).getText())
                    .append(v.isSelected() ? "\" [selected]\n" : "\"\n");
        }
        for (View child : shownChildren(v)) {
            describe(child, sb, next);
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    /** Intent with extras from KEY=VALUE words: true/false and numbers are typed, "x" is text. */
    public static Intent intent(String action, List<String> words) {
        Intent intent = new Intent(action);
        for (String w : words) {
            if (w.startsWith("@")) {
                intent.setData(Uri.parse(w.substring(1)));
                continue;
            }
            int eq = w.indexOf('=');
            String k = w.substring(0, eq);
            String v = w.substring(eq + 1);
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                intent.putExtra(k, v.substring(1, v.length() - 1));
            } else if ("true".equals(v) || "false".equals(v)) {
                intent.putExtra(k, Boolean.parseBoolean(v));
            } else if (v.matches("-?\\d{1,9}")) {
                intent.putExtra(k, Integer.parseInt(v));
            } else {
                intent.putExtra(k, v);
            }
        }
        return intent;
    }

    public static String format(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.getAction() == null ? String.valueOf(intent.getComponent())
                : intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String k : new java.util.TreeSet<>(extras.keySet())) {
                Object v = extras.get(k);
                sb.append(' ').append(k).append('=')
                        .append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        }
        return sb.toString();
    }
}
