package com.melteno.garsabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts the program under Robolectric as Android would (README, "Start"): the Application from the manifest, the
 * launcher activity, then every activity the app starts in turn. Each screen goes to target/screens/ as a PNG and
 * its visible text is printed. Steps (system property start.steps, separated by ';'): click=ID, tap=ID (a finger's
 * touch at the view's centre, which a view that is not clickable lets through), type=ID:TEXT,
 * swipe=ID (a finger drawn leftwards across it), item=ID:INDEX (a tap on a list's row; ID "dialog" is the showing
 * dialog's list), back, wait=MS. The package is installed with its signing certificate
 * (stubs/app-signing.cer, or -Dstart.certificate=FILE), as Android installs a signed package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static final File SCREENS = new File("target/screens");
    static final Path SAVED_DATA = Paths.get("target/start-data");
    /** The certificate the genuine package is signed with. */
    public static final String CERTIFICATE = "stubs/app-signing.cer";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack: who started it for a result, and with which intent (else nulls). */
    private final Map<Activity, Object[]> requests = new HashMap<>();
    private int shot;
    private int toasts;
    private boolean report = true;

    /** Runs without writing screens or printing them (for tests). */
    public Start quiet() {
        report = false;
        return this;
    }

    /** A first run: the app's data starts empty. */
    @Test
    public void firstRun() throws Exception {
        run();
    }

    /** A later run: the app's data is what the previous run left (restored before the Application starts). */
    @Test
    @Config(application = LaterRunApplication.class)
    public void laterRun() throws Exception {
        run();
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, Files.readAllBytes(Paths.get(System.getProperty("start.certificate", CERTIFICATE))));
        launchApp();
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
            }
        }
        saveData(app);
    }

    /** Gives the installed package its signing certificate, as the package manager does for a signed APK. */
    public static void install(Context context, byte[] certificate) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
    }

    /** Starts the launcher activity from the manifest and lets the app run for a moment. */
    public void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCREENS.mkdirs();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(1500);
    }

    /** One step: click=ID, tap=ID, type=ID:TEXT, swipe=ID, item=ID:INDEX, back or wait=MS. */
    public void perform(String step) throws Exception {
        if (report) {
            System.out.println("\n>> " + step);
        }
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        String arg = step.contains("=") ? step.substring(step.indexOf('=') + 1) : "";
        switch (name) {
            case "click":
                find(arg).performClick();
                break;
            case "tap":
                tap(find(arg));
                break;
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf(':')))).setText(arg.substring(arg.indexOf(':') + 1));
                break;
            case "swipe":
                swipeLeft(find(arg));
                break;
            case "item":
                String listId = arg.substring(0, arg.indexOf(':'));
                int position = Integer.parseInt(arg.substring(arg.indexOf(':') + 1));
                android.widget.AdapterView<?> list = "dialog".equals(listId)
                        ? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                        : (android.widget.AdapterView<?>) find(listId);
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    current().onBackPressed();
                }
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                return;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(500);
    }

    /** A finger drawn from the right to the left of the view, as a user swipes to the next page. */
    private static void swipeLeft(View view) {
        long start = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = from + (to - from) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** A finger put down and lifted at the view's centre, dispatched to its window as a touch on the screen. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long start = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View find(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && !stack.isEmpty()) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on the screen");
        }
        return view;
    }

    /** The activity on top, or null once the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            System.out.println("(intent for another app: " + intent + ")");
            return;
        }
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("\n== start " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Object[] request = requester(intent);
        stack.add(controller);
        controller.setup();
        if (request != null) {
            requests.put(controller.get(), request);
        }
    }

    /** The activity on the stack that started this intent for a result, with its request, or null. */
    private Object[] requester(Intent intent) {
        for (ActivityController<? extends Activity> controller : stack) {
            ShadowActivity.IntentForResult asked = shadowOf(controller.get()).peekNextStartedActivityForResult();
            if (asked != null && asked.intent.filterEquals(intent)) {
                shadowOf(controller.get()).getNextStartedActivityForResult();
                return new Object[]{controller.get(), asked.intent};
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the main looper and lets background work and the stub server answer, following started activities. */
    public void settle(int millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            // The main looper's clock moves with real time, so the app's delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        if (report) {
            show();
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launch(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                System.out.println("== finish " + controller.get().getClass().getName());
                stack.remove(i);
                controller.pause().stop().destroy();
                Object[] request = requests.remove(controller.get());
                if (request != null) {
                    // As Android does: the finished activity's result goes back to the one that asked for it.
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("== service " + type.getName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("(service not started: " + intent + ": " + e + ")");
        }
    }

    /** Writes the screen (and a showing dialog) as PNG and prints its visible text and any new toast. */
    private void show() throws IOException {
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("(the app has ended its process)");
        }
        if (stack.isEmpty()) {
            System.out.println("(no screen: the app has closed)");
            return;
        }
        Activity activity = current();
        String name = activity.getClass().getSimpleName();
        System.out.println("-- screen " + name + " -> " + capture(activity.getWindow().getDecorView(), name));
        printText(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("-- dialog -> " + capture(dialog.getWindow().getDecorView(), name + "-dialog"));
            printText(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private String capture(View view, String name) throws IOException {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }

    /** Keeps the app's data for a later run. */
    private static void saveData(Context context) throws IOException {
        copy(context.getDataDir().toPath(), SAVED_DATA);
    }

    static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
