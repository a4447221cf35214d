package com.jalvitro.parent;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import backend.Backend;

/**
 * Runs a test under Robolectric with the backend replacement started once per JVM and put back to its
 * seed before each test. The backend's classes (and gson, which its state is made of) stay outside the sandbox, so every test shares it.
 * The app's own static caches of the previous test's application are dropped.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            Backend.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Backend.get().reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The app keeps the first Context's preferences in a static; each test starts with a new application.
        java.lang.reflect.Field prefs = sandbox.bootstrappedClass(com.jalvitro.parent.util.ConfigPrefs.class)
                .getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // FileProvider keeps the first test's storage folders; each test has its own.
        java.lang.reflect.Field roots = sandbox.bootstrappedClass(androidx.core.content.FileProvider.class)
                .getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // Timers of the app (countdowns, the repeating loading toast) outlive the test; with its windows
        // closed they draw nothing into the next test's start.
        try {
            ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
            Class<?> toasts = app.loadClass("com.jalvitro.parent.util.ToastManager");
            Method cancelTimer = toasts.getDeclaredMethod("cancelTimer");
            cancelTimer.setAccessible(true);
            cancelTimer.invoke(toasts.getMethod("getInstance").invoke(null));
            // The image loader is a singleton set up with this test's storage, which goes with the test.
            Class<?> images = app.loadClass("com.nostra13.universalimageloader.core.ImageLoader");
            Object imageLoader = images.getMethod("getInstance").invoke(null);
            if ((Boolean) images.getMethod("isInited").invoke(imageLoader)) {
                images.getMethod("destroy").invoke(imageLoader);
            }
            Class<?> windows = app.loadClass("android.view.WindowManagerGlobal");
            Object global = windows.getMethod("getInstance").invoke(null);
            for (String name : (String[]) windows.getMethod("getViewRootNames").invoke(global)) {
                Object root = windows.getMethod("getRootView", String.class).invoke(global, name);
                windows.getMethod("removeView", app.loadClass("android.view.View"), boolean.class).invoke(global, root, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }
}
