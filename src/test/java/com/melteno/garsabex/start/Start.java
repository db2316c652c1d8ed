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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

/**
 * Starts the program under Robolectric as Android would (README, "Start"): the Application from the manifest, the
 * launcher activity, then every activity the app starts in turn. Each screen goes to target/screens/ as a PNG and
 * its visible text is printed. Steps (system property start.steps, separated by ';'): click=ID, click=ID@TEXT (the
 * view ID in the row showing TEXT), tap=ID or tap=TEXT (a finger tapping the view ID or the view showing TEXT), type=ID:TEXT, swipe=ID (a finger
 * drawn leftwards across it), scroll=ID (a finger drawn upwards across it), scroll=ID:ROW (a list scrolled to ROW),
 * drag=ID (a finger drawn downwards on it), pull=ID (drawn down it to refresh), item=ID:N (a tap on the N-th cell of a
 * list or grid; item=dialog:N, a row of the showing dialog's list), back, home (the Home key), wait=MS, open=URI (a link to the app, as a browser opens it), push=URL (the
 * intent of the app's push notification), pick=FILE (the other app asked for a result, e.g. the gallery, answers with
 * this file), shake (the phone is shaken); on a web page (GUIDE, "Web pages under Robolectric"): navigate=URL or
 * page=URL (a link or location.href: the app's WebViewClient may take the navigation, else the engine loads it),
 * fetch=URL (an XMLHttpRequest: the engine asks the app's client for it; the answer is printed),
 * js=NAME.METHOD(ARG,...) (a call of the app's JS interface object). What the web view is asked to load is printed.
 * With -Dstart.launch=STEP (an open= or push= step) the program starts from that intent instead of the launcher (a cold
 * start). The device is online over mobile data, or over Wi-Fi with -Dstart.wifi=true. The package is installed with
 * its signing certificate (stubs/app-signing.cer, or -Dstart.certificate=FILE), as Android installs a signed package;
 * -Dstart.version=NAME installs it as that version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static final File SCREENS = new File("target/screens");
    static final Path SAVED_DATA = Paths.get("target/start-data");
    /** The certificate the genuine package is signed with. */
    public static final String CERTIFICATE = "stubs/app-signing.cer";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack started for a result: who started it, and the request code. */
    private final Map<Activity, Object[]> requests = new HashMap<>();
    /** The services the app has started, in turn; a service that stops itself is then destroyed, as Android does. */
    public final List<Service> services = new ArrayList<>();
    private final List<ServiceController<? extends Service>> running = new ArrayList<>();
    private int starts;
    /** The intents the app sent to other apps (market, dialer, ...), in order. */
    public final List<Intent> elsewhere = new ArrayList<>();
    private int shot;
    private int toasts;
    private boolean report = true;
    private String webSeen;
    private int reloads;
    /** The answer of the last fetch= or js= step. */
    public String answer;
    /** The last intent the app started for another app (settings, gallery, browser...). */
    public Intent otherApp;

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
        if (System.getProperty("start.version") != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
                    System.getProperty("start.version");
        }
        device(app, Boolean.getBoolean("start.wifi"));
        String launch = System.getProperty("start.launch", "");
        if (launch.isEmpty()) {
            launchApp();
        } else {
            launchApp(intent(launch));
        }
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
            }
        }
        saveData(app);
    }

    /** Installs the package signed with its own certificate (CERTIFICATE). */
    public static void install(Context context) throws IOException {
        install(context, Files.readAllBytes(Paths.get(CERTIFICATE)));
    }

    /** Gives the installed package its signing certificate, as the package manager does for a signed APK. */
    public static void install(Context context, byte[] certificate) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
    }

    /**
     * The device as a phone has it: shared storage mounted, and networks reported as Android does, each with its type
     * name (WIFI, MOBILE), online over mobile data or over Wi-Fi (-Dstart.wifi=true). Robolectric's own network infos
     * carry no type name, and its shared storage starts unmounted.
     */
    public static void device(Context context, boolean wifi) {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        NetworkInfo mobileInfo = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", !wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : mobileInfo);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Starts the launcher activity from the manifest and lets the app run for a moment. */
    public void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launchApp(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app from the given intent (a link or a notification) and lets it run for a moment. */
    public void launchApp(Intent intent) throws Exception {
        nameNetworks(RuntimeEnvironment.getApplication());
        SCREENS.mkdirs();
        launch(intent);
        settle(1500);
    }

    /**
     * The intent of an open=URI step (ACTION_VIEW of the link, as a browser sends it) or a push=URL step (what the app's
     * push notification opens: the launcher activity with is_from_push and from_push_url, push/DataInteraction).
     */
    public static Intent intent(String step) {
        String arg = step.substring(step.indexOf('=') + 1);
        if (step.startsWith("open=")) {
            return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        if (step.startsWith("push=")) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent.putExtra("is_from_push", true).putExtra("from_push_url", arg);
        }
        throw new IllegalArgumentException("not an open= or push= step: " + step);
    }

    /** Gives the device's networks their type names ("WIFI", "MOBILE") as Android does; Robolectric leaves them null. */
    private static void nameNetworks(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", ReflectionHelpers.callStaticMethod(ConnectivityManager.class,
                    "getNetworkTypeName", ReflectionHelpers.ClassParameter.from(int.class, info.getType())));
        }
    }

    /**
     * One step: click=ID, click=ID@TEXT, tap=TEXT, type=ID:TEXT, swipe=ID, scroll=ID, scroll=ID:ROW, drag=ID, pull=ID,
     * item=ID:N, navigate=URL, page=URL, fetch=URL, js=CALL, pick=FILE, shake, back, home, wait=MS, open=URI or push=URL.
     */
    public void perform(String step) throws Exception {
        if (report) {
            System.out.println("\n>> " + step);
        }
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        String arg = step.contains("=") ? step.substring(step.indexOf('=') + 1) : "";
        switch (name) {
            case "click":
                // click=ID@TEXT: the view ID in the row (or nearest group) that shows TEXT.
                if (arg.contains("@")) {
                    View near = findText(arg.substring(arg.indexOf('@') + 1));
                    int id = idOf(arg.substring(0, arg.indexOf('@')));
                    while (near.findViewById(id) == null) {
                        near = (View) near.getParent();
                    }
                    near.findViewById(id).performClick();
                } else {
                    find(arg).performClick();
                }
                break;
            case "tap":
                // tap=ID, or tap=TEXT: the view showing that text.
                View target = isId(arg) ? inSight(arg) : null;
                tap(target != null ? target : isId(arg) ? find(arg) : findText(arg));
                break;
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf(':')))).setText(arg.substring(arg.indexOf(':') + 1));
                break;
            case "swipe":
                swipeLeft(find(arg));
                break;
            case "scroll":
                if (arg.contains(":")) {
                    ((android.widget.AbsListView) find(arg.substring(0, arg.indexOf(':'))))
                            .setSelection(Integer.parseInt(arg.substring(arg.indexOf(':') + 1)));
                } else {
                    scrollUp(find(arg));
                }
                break;
            case "drag":
                View dragged = find(arg);
                float x = dragged.getWidth() / 2f;
                stroke(dragged, x, dragged.getHeight() * 0.2f, x, dragged.getHeight() * 0.5f);
                break;
            case "item":
                // item=ID:N (item=dialog:N: a row of the showing dialog's list).
                String listId = arg.substring(0, arg.indexOf(':'));
                int position = Integer.parseInt(arg.substring(arg.indexOf(':') + 1));
                android.widget.AdapterView<?> list = "dialog".equals(listId)
                        ? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                        : (android.widget.AdapterView<?>) find(listId);
                View cell = list.getChildAt(position - list.getFirstVisiblePosition());
                if (cell.hasOnClickListeners()) {
                    cell.performClick();
                } else {
                    list.performItemClick(cell, position, list.getItemIdAtPosition(position));
                }
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    current().onBackPressed();
                }
                break;
            case "home":
                // The Home key: the app's process leaves the foreground and its top activity stops.
                rank(false);
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                return;
            case "open":
            case "push":
                launch(intent(step));
                break;
            case "pull":
                pullDown(find(arg));
                break;
            case "navigate":
            case "page":
                if (!shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), arg)) {
                    web().loadUrl(arg);
                }
                break;
            case "fetch":
                fetch(arg);
                break;
            case "js":
                callJs(arg);
                break;
            case "pick":
                pick(new File(arg).getAbsoluteFile());
                break;
            case "shake":
                shake();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(500);
    }

    /** As Android ranks the process: foreground while one of its activities shows, else not. */
    private static void rank(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (app.getPackageName().equals(process.processName)) {
                process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            }
        }
        shadowOf(manager).setProcesses(processes);
    }

    /** A finger drawn from the right to the left of the view, as a user swipes to the next page. */
    private static void swipeLeft(View view) {
        stroke(view, view.getWidth() * 0.9f, view.getHeight() / 2f, view.getWidth() * 0.1f, view.getHeight() / 2f);
    }

    /** A finger drawn from one point of the view to another and lifted. */
    private static void stroke(View view, float fromX, float fromY, float toX, float toY) {
        long start = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10f, fromY + (toY - fromY) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A finger drawn from the bottom to the top of the view, as a user scrolls a list on. */
    private static void scrollUp(View view) {
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * 0.9f;
        float to = view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            float y = from + (to - from) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 600, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger put down and lifted at the middle of the view's part that is in sight, delivered through its window. */
    private static void tap(View view) {
        android.graphics.Rect sight = new android.graphics.Rect();
        view.getGlobalVisibleRect(sight);
        float x = sight.exactCenterX();
        float y = sight.exactCenterY();
        View window = view.getRootView();
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown text view whose text is TEXT, on the showing dialog or else on the screen. */
    public View findText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            view = findText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && !stack.isEmpty()) {
            view = findText(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalStateException("no text " + text + " on the screen");
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drawn from the top of the view halfway down it and let go, as a user pulls a page to refresh it. */
    private static void pullDown(View view) {
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 10 + view.getHeight() / 2f * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 10 + view.getHeight() / 2f, 0));
    }

    /** The top screen's web view (the platform one inside the engine's view), or null. */
    public WebView webView() {
        return stack.isEmpty() ? null : findWeb(current().getWindow().getDecorView());
    }

    private WebView web() {
        if (webView() == null) {
            throw new IllegalStateException("no web page on the screen");
        }
        return webView();
    }

    private static WebView findWeb(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWeb(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** A page's XMLHttpRequest: the engine asks the app's client for it on its own thread, then reads the body. */
    private void fetch(final String url) throws Exception {
        final WebView web = web();
        ExecutorService engine = Executors.newSingleThreadExecutor();
        Future<String> body = engine.submit(() -> {
            WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
            return r == null ? "(not taken by the app: the engine fetches it)"
                    : r.getMimeType() + " " + new String(r.getData().readAllBytes(), StandardCharsets.UTF_8);
        });
        long end = System.currentTimeMillis() + 30000;
        while (!body.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        engine.shutdownNow();
        answer = body.isDone() ? body.get() : "(no answer)";
        if (report) {
            System.out.println("-- answer: " + answer);
        }
    }

    /** A page's call of a JS interface object: js=HostApp.setData(flag,a=1&b=2). */
    private void callJs(String call) throws Exception {
        Object target = shadowOf(web()).getJavascriptInterface(call.substring(0, call.indexOf('.')));
        String name = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        String args = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        Object[] values = args.isEmpty() ? new Object[0] : args.split(",", -1);
        answer = "(no such method)";
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == values.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                answer = String.valueOf(method.invoke(target, values));
            }
        }
        if (report) {
            System.out.println("-- js answer: " + answer);
        }
    }

    /** The other app the top activity last asked for a result (e.g. the gallery) answers with the file. */
    private void pick(File file) {
        ShadowActivity.IntentForResult asked = shadowOf(current()).getNextStartedActivityForResult();
        shadowOf(current()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The phone shaken: its accelerometer swings hard from side to side, a quarter second apart. */
    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 30f : -30f, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
            Thread.sleep(250);
        }
    }

    /** Prints what the top web view was last asked to load, when it is new. */
    private void watchWeb() {
        WebView web = webView();
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url != null && url != webSeen) {
            webSeen = url;
            reloads = shadowOf(web).getReloadInvocations();
            if (report) {
                System.out.println("-- web loads: " + url);
            }
        }
        if (web != null && shadowOf(web).getReloadInvocations() > reloads) {
            reloads = shadowOf(web).getReloadInvocations();
            if (report) {
                System.out.println("-- web reloads: " + url);
            }
        }
    }

    private static boolean isId(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return name.matches("[A-Za-z_][A-Za-z0-9_]*")
                && context.getResources().getIdentifier(name, "id", context.getPackageName()) != 0;
    }

    private static int idOf(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        return id;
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
        int id = idOf(idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            view = onScreen(dialog.getWindow().getDecorView(), id);
        }
        if (view == null && !stack.isEmpty()) {
            view = onScreen(current().getWindow().getDecorView(), id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on the screen");
        }
        return view;
    }

    /**
     * The first view with the id that the user can see (several list rows or pages share ids), else the first shown
     * one, else the first one.
     */
    private static View onScreen(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
                return view;
            }
        }
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The activity on top, or null once the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts the activity of the intent as Android does when the app starts it. */
    public void launch(Intent intent) {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            otherApp = intent;
            System.out.println("(intent for another app: " + intent + ")");
            elsewhere.add(intent);
            return;
        }
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("\n== start " + type.getName() + extras(intent));
        rank(true);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Object[] request = requester(intent);
        stack.add(controller);
        publishTask();
        controller.setup();
        if (request != null) {
            requests.put(controller.get(), request);
        }
    }

    /** The activity on top, if it started this intent for a result, with the request code; else null. */
    private Object[] requester(Intent intent) {
        if (stack.isEmpty()) {
            return null;
        }
        ShadowActivity.IntentForResult asked = shadowOf(current()).peekNextStartedActivityForResult();
        if (asked != null && asked.intent.filterEquals(intent)) {
            shadowOf(current()).getNextStartedActivityForResult();
            return new Object[]{current(), asked.requestCode};
        }
        return null;
    }

    /** The text extras of an intent (a page address), for the printout. */
    private static String extras(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                if (intent.getExtras().get(key) instanceof String) {
                    text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
                }
            }
        }
        return text.toString();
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
            watchWeb();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        watchWeb();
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
                if (stack.isEmpty()) {
                    rank(false); // its last activity closes: the app is no longer in the foreground
                }
                controller.pause().stop().destroy();
                Object[] request = requests.remove(controller.get());
                if (request != null) {
                    // As Android does: the finished activity's result goes back to the one that asked for it.
                    shadowOf((Activity) request[0]).callOnActivityResult((Integer) request[1],
                            shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            if (shadowOf(running.get(i).get()).isStoppedBySelf()) {
                System.out.println("== service stopped itself " + running.get(i).get().getClass().getName());
                running.remove(i).destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("== service " + type.getName());
            for (ServiceController<? extends Service> controller : running) {
                if (controller.get().getClass() == type) {
                    // As Android does: a service already running gets the new start, no new instance.
                    controller.withIntent(intent).startCommand(0, ++starts);
                    return;
                }
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            services.add(controller.get());
            running.add(controller);
            controller.create().startCommand(0, ++starts);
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
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        System.out.print(text);
    }

    /** The top screen's name and the text it shows, for a failing check's message. */
    public String screen() {
        StringBuilder text = new StringBuilder(stack.isEmpty() ? "(no screen)" : current().getClass().getSimpleName());
        if (!stack.isEmpty()) {
            collectText(current().getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            // Robolectric's WebView loads no page: the address it was asked to load is what it shows.
            out.append("   [page ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append("]\n");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("   ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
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
