package com.velvonex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvonex.stubs.server.SdkServerStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Shared by the tests: the server stand-in on the settings' port, a fresh SDK state for every
 * test, and waiting for results delivered on the main looper.
 */
public final class TestSupport {

    private static SdkServerStub server;

    private TestSupport() {
    }

    public static synchronized SdkServerStub server() throws Exception {
        if (server == null) {
            server = new SdkServerStub().start(SdkServerStub.DEFAULT_PORT);
        }
        return server;
    }

    /** Drops the SDK's singletons, so each test starts as a freshly started game would. */
    public static void resetSdk() throws Exception {
        String[] classes = {"database.util.ObservableHelper", "database.DaoHelper", "logic.AccountManager",
                "action.AccountAction", "action.PayAction", "VelvonexSDK", "observer.ObserverManager",
                "utils.CacheUtil", "facebooksocial.action.FacebookSocialAction", "logic.PayManager"};
        for (String name : classes) {
            Class<?> type;
            try {
                type = Class.forName("com.velvonex.sdk." + name);
            } catch (ClassNotFoundException notYet) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the reference is set, for at most ten seconds. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean awaitTrue(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.call();
    }

    /** The single value an account-store source emits. */
    public static <T> T first(ObservableOnSubscribe<T> source) {
        return Observable.create(source).blockingFirst();
    }
}
