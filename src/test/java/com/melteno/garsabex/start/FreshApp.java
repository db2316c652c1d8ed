package com.melteno.garsabex.start;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldavik.network.NetworkInsideGlobals;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Each test gets the app as a new process would: Robolectric makes a new Application for every test but keeps the
 * classes loaded, so the app's singletons and the contexts and preferences they keep in static fields still hold the
 * last test's objects. After each test they are let go, as the end of the process would. Before each test the stub
 * server's state goes back to its seed.
 */
public class FreshApp extends ExternalResource {

    private static final String[] PACKAGES = {"com/melteno", "com/raldavik", "com/company", "com/garsabex"};

    /** The backend, too, starts from its seed (the stub server's reset, through the proxy; no server, nothing to do). */
    @Override
    protected void before() {
        try {
            java.net.HttpURLConnection reset =
                    (java.net.HttpURLConnection) new java.net.URL("http://stub.control/reset").openConnection();
            reset.getResponseCode();
            reset.disconnect();
        } catch (java.io.IOException e) {
            // no stub server running
        }
    }

    @Override
    protected void after() {
        // The main screen remembers its tab in a static int for the life of the process.
        com.melteno.garsabex.activity.Workspace.mCurrentPage = com.melteno.garsabex.activity.Workspace.PAGE_HOME;
        // The network layer counts requests and responses, and whether a page is loading, in plain static fields;
        // the last test's unanswered requests would keep the next one's waiting requests back. A new process has none.
        while (NetworkInsideGlobals.getResponseNum() < NetworkInsideGlobals.getReqNum()) {
            NetworkInsideGlobals.responseNumInc();
        }
        NetworkInsideGlobals.setIsPageFinished(true);
        ClassLoader loader = FreshApp.class.getClassLoader();
        try {
            Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            findLoaded.setAccessible(true);
            Path classes = Paths.get("target/classes");
            for (String root : PACKAGES) {
                if (!Files.isDirectory(classes.resolve(root))) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(classes.resolve(root))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = classes.relativize(file).toString();
                        if (name.endsWith(".class")) {
                            Class<?> type = (Class<?>) findLoaded.invoke(loader, name.substring(0, name.length() - 6).replace('/', '.'));
                            if (type != null) {
                                release(type);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a new process has there: a new object where the class makes one itself (no arguments), else nothing yet. */
    private static Object anew(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static boolean held(Class<?> type) {
        String name = type.getName();
        for (String root : PACKAGES) {
            if (name.startsWith(root.replace('/', '.') + ".")) {
                return true;
            }
        }
        return Context.class.isAssignableFrom(type) || SharedPreferences.class.isAssignableFrom(type);
    }

    private static void release(Class<?> type) throws IllegalAccessException {
        if (type.isInterface()) {
            return;
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && held(field.getType())) {
                field.setAccessible(true);
                field.set(null, field.get(null) == null ? null : anew(field.getType()));
            }
        }
    }
}
