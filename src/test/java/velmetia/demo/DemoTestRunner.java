/*
 * Extends Robolectric's runner to reset app-start state before each test, through reflection into
 * the sandbox. beforeTest turns content-provider installation on in the test environment. It
 * clears AppInitializer's instance and returns ProcessLifecycleOwner to its unstarted counters.
 * Only then does it hand over to Robolectric, which goes on to create the Application.
 */
package velmetia.demo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that starts each test's app the way a device starts a new process:
 * <ol>
 * <li>the manifest's content providers are created before Application.onCreate. Robolectric 4.18.1 has
 *     this switch (AndroidTestEnvironment.setInstallContentProviders) but leaves it off and offers no
 *     setting for it; androidx.startup's InitializationProvider needs it, as it initialises
 *     ProcessLifecycleOwner;</li>
 * <li>androidx.startup's AppInitializer and ProcessLifecycleOwner are process-wide singletons that
 *     Robolectric does not reset between tests: they stay bound to the first test's Application.
 *     Reset them, so each test's Application gets its own start.</li>
 * </ol>
 */
public class DemoTestRunner extends RobolectricTestRunner {
    public DemoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * All resets happen before super.beforeTest, which sets up the Application. Done afterwards,
     * the providers would not be installed and the old singletons would already be in use.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is found by reflection on the environment's runtime class, because the
        // declared type returned here does not expose it.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);

        // The androidx classes are loaded through the sandbox's class loader. Their statics there
        // are the ones the app sees, not the runner's own copies.
        ClassLoader app = sandbox.getRobolectricClassLoader();
        setField(Class.forName("androidx.startup.AppInitializer", true, app), null, "sInstance", null);
        Class<?> plo = Class.forName("androidx.lifecycle.ProcessLifecycleOwner", true, app);
        Object owner = plo.getMethod("get").invoke(null);
        // Zero counters with pause and stop marked as sent put the owner back in the not-started
        // state, so the next activity start sends ON_START again.
        setField(plo, owner, "startedCounter", 0);
        setField(plo, owner, "resumedCounter", 0);
        setField(plo, owner, "pauseSent", true);
        setField(plo, owner, "stopSent", true);

        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * A null target sets a static field. setAccessible is needed because these fields are private.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
