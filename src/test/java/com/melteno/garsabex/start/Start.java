package com.melteno.garsabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.webkit.WebView;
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
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the program under Robolectric as Android would (README, "Start"): the Application from the manifest, the
 * launcher activity, then every activity the app starts in turn. Each screen goes to target/screens/ as a PNG and
 * its visible text (and the page a web view was given) is printed. Steps (system property start.steps, separated by
 * ';'): click=ID, tap=ID (a finger touching the first such view in sight), type=ID:TEXT,
 * swipe=ID (a finger drawn leftwards across it), scroll=ID (drawn upwards: a list moves on), pull=ID (drawn
 * downwards: a list is pulled to refresh), back, wait=MS. The package is installed with its signing certificate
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

    /** One step: click=ID, tap=ID, type=ID:TEXT, swipe=ID, scroll=ID, pull=ID, back or wait=MS. */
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
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf(':')))).setText(arg.substring(arg.indexOf(':') + 1));
                break;
            case "swipe":
                swipeLeft(find(arg));
                break;
            case "tap":
                View shown = inSight(arg);
                if (shown == null) {
                    throw new IllegalStateException("no view " + arg + " in sight");
                }
                tap(shown);
                break;
            case "scroll":
                drag(find(arg), 0.9f, 0.1f);
                break;
            case "pull":
                drag(find(arg), 0.1f, 0.9f);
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

    /**
     * A finger drawn upwards (scroll: the list moves on) or downwards (pull: as a user pulls a list down to refresh)
     * across the view, from and to the given fractions of its height.
     */
    private static void drag(View view, float from, float to) {
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y0 = view.getHeight() * from;
        float y1 = view.getHeight() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float y = y0 + (y1 - y0) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 600, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** A finger touching the screen at the middle of the view's part in sight and lifted; the window routes it. */
    private void tap(View view) {
        android.graphics.Rect sight = new android.graphics.Rect();
        view.getGlobalVisibleRect(sight);
        float x = sight.exactCenterX();
        float y = sight.exactCenterY();
        View window = view.getRootView();
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view with the id that is on the screen (a list or pager may hold others out of sight), or null. */
    public View inSight(String idName) {
        View any;
        try {
            any = find(idName);
        } catch (IllegalStateException none) {
            return null;
        }
        return firstShown(any.getRootView(), any.getId());
    }

    private static View firstShown(View view, int id) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        stack.add(controller);
        publishTask();
        controller.setup();
    }

    /** Reports the app's task (its bottom and top activity) to ActivityManager.getRunningTasks, as Android does. */
    private void publishTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), stack.get(0).get().getClass());
            task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), current().getClass());
            task.numActivities = stack.size();
            tasks.add(task);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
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

    /** Lets the app run (as settle) until the condition holds or maxMillis have passed; returns the condition. */
    public boolean settleUntil(java.util.function.BooleanSupplier condition, int maxMillis) throws Exception {
        boolean was = report;
        report = false;
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
        report = was;
        if (report) {
            show();
        }
        return condition.getAsBoolean();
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
                publishTask();
                controller.pause().stop().destroy();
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
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("   (web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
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
