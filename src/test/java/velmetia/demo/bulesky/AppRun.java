/*
 * Helpers that run the app in Robolectric against StandInServer. The server config is chosen
 * through the system property "standin.config", which points at a temp file, so useConfig or
 * server must run before the server starts. until drives the main looper in virtual-time steps
 * under a 10 s wall-clock limit. nextStarted and open follow the activities the app starts.
 * newProcess clears static state between tests, and texts dumps a view tree's visible text.
 */
package velmetia.demo.bulesky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server (started in @BeforeClass, before the application reads
 * its address): the server's config, waiting, the screens started.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the stand-in server (if this class loader has none yet) with the given config. */
    public static void server(String config) throws IOException {
        // The config is set before the server is started, since the server reads it then. If a
        // server is already running, the new config may not be read.
        useConfig(config);
        StandInServer.ensureStarted(0);
    }

    /** Has the stand-in server read the given config text (null: the project's config file). */
    public static void useConfig(String config) throws IOException {
        // A null config clears the property, so the server falls back to its project config file.
        if (config == null) {
            System.clearProperty("standin.config");
        } else {
            File file = File.createTempFile("standin-config", ".json");
            // The temp file is removed when the JVM exits, not when the server has read it.
            file.deleteOnExit();
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
            System.setProperty("standin.config", file.getPath());
        }
    }

    /** The project's config with one key's value replaced, e.g. ("\"isNatureChannel\": false", "... true"). */
    public static String config(String... replacements) throws IOException {
        // Arguments are pairs of search text and replacement; an odd count runs past the end of
        // the array. A search text that is missing throws IllegalArgumentException instead of
        // returning the config unchanged.
        String text = new String(Files.readAllBytes(new File("stubs/standin/standin-config.json").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            if (!text.contains(replacements[i])) {
                throw new IllegalArgumentException(replacements[i]);
            }
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        return text;
    }

    /**
     * Forgets the app's singletons and what they hold, as a new process would: Robolectric keeps
     * static fields from one test to the next.
     */
    public static void newProcess(Class<?>... types) throws IllegalAccessException {
        // Only static, non-final, non-primitive fields are set to null. A singleton's instance
        // field is cleared, so its next getter builds a new one; final and primitive statics keep
        // their values.
        for (Class<?> type : types) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Lets the main looper run, the clock moving on stepMs each round, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition, long stepMs) {
        // The limit is real wall-clock time, independent of how far the virtual clock moves.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any looper run, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves Robolectric's clock on by stepMs and runs the main-looper tasks that
            // come due. The short real sleep lets other threads, such as network replies, make
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting for it; null if none within the time. */
    public static Intent nextStarted(long stepMs) {
        // A one-slot array holds the found intent, because the lambda can only capture effectively
        // final locals.
        Intent[] next = new Intent[1];
        try {
            // getNextStartedActivity takes the intent off the application's started queue, so each
            // intent is handed out once.
            until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, stepMs);
        } catch (AssertionError e) {
            return null;
        }
        return next[0];
    }

    /** Builds, starts and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so an intent without a component
        // fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the visible text views under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out; each text is indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
