package com.velvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvonex.example.GameActivity;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;

import com.velvonex.stubs.server.SdkServerStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.robolectric.Robolectric;

/**
 * Shared by the tests: the server stand-in on the settings' port, a fresh SDK state for every
 * test, and waiting for results delivered on the main looper.
 */
public final class TestSupport {

    /**
     * One server for the whole JVM. It is never stopped, so later tests reuse it and its port.
     */
    private static SdkServerStub server;

    private TestSupport() {
    }

    /**
     * Synchronized so that tests calling at the same time start only one server.
     */
    public static synchronized SdkServerStub server() throws Exception {
        if (server == null) {
            server = new SdkServerStub().start(SdkServerStub.DEFAULT_PORT);
        }
        return server;
    }

    /** Drops the SDK's singletons, so each test starts as a freshly started game would. */
    public static void resetSdk() throws Exception {
        // Classes are named as strings, so one that is not on the classpath is skipped instead of
        // failing the reset.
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
                // Only static, non-final reference fields other than String are cleared.
                // Singletons and caches go; constants and primitive values stay.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    // With the field null, the next getInstance or newInstance builds a fresh
                    // object.
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the reference is set, for at most ten seconds. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls every 10 ms and idles the main looper in between so posted callbacks run. On
        // timeout it returns null and leaves the failure to the caller's assertion.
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
        // Checked once more, so a condition met right at the deadline still counts.
        return condition.call();
    }

    /** The single value an account-store source emits. */
    public static <T> T first(ObservableOnSubscribe<T> source) {
        // Blocks until the source's first value. A source that completes without a value throws.
        return Observable.create(source).blockingFirst();
    }

    /** Facebook's background tasks since startGame, never run. */
    public static final List<Runnable> FB_TASKS = new CopyOnWriteArrayList<>();

    /** The events the observers heard since startGame. */
    public static final List<EventMessage> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * The README's start: a fresh SDK, the example game's Activity (which calls init) and the
     * stored-account lookup of init finished.
     */
    public static GameActivity startGame() throws Exception {
        server();
        resetSdk();
        EVENTS.clear();
        // Added after resetSdk so the observer joins the new ObserverManager and hears init's
        // events.
        ObserverManager.getInstance().addObserver(new IObserver() {
            @Override
            public void update(IObservable observable, EventMessage arg) {
                EVENTS.add(arg);
            }
        });
        // Facebook's background work (app settings, graph requests) is kept, not run: tests reach
        // no host but 127.0.0.1.
        FB_TASKS.clear();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Set before the Activity is built, because init already starts Facebook's work.
        com.facebook.FacebookSdk.setExecutor(FB_TASKS::add);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The stored-account lookup finishes asynchronously. This waits for an account, but
        // returns after ten seconds even without one.
        awaitTrue(() -> AccountManager.newInstance().getAccount() != null);
        return game;
    }

    public static boolean heard(int what) {
        for (EventMessage message : EVENTS) {
            if (message.what == what) {
                return true;
            }
        }
        return false;
    }

    /** Builds the screen the activity started last, as Android would. */
    public static <T extends Activity> T openScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the screen started last is of another type.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent() + ", not " + type);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the game, as Android would on its return. */
    public static void handBack(GameActivity game, Activity screen) throws Exception {
        if (!awaitTrue(screen::isFinishing)) {
            throw new AssertionError(screen + " did not finish");
        }
        game.onActivityResult(1000, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idled so that anything onActivityResult posts is delivered before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the given type in the activity's pager. */
    public static <T extends View> T page(Activity activity, Class<T> type) {
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + type);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Work that the click handler posts runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the stand-in "sent" to the address or number. */
    public static String sentCode(String target) throws Exception {
        // The code reaches the stub asynchronously after the request, so this polls for it.
        awaitTrue(() -> server.codeFor(target) != null);
        return server.codeFor(target);
    }

    /** Registers through AccountAction as the register page does, without logging in. */
    public static void registerOnServer(Activity game, String email, String tel, String password) throws Exception {
        Model ask = new Model(game);
        ask.getUser().setEmail(email);
        ask.getUser().setTel(tel);
        AtomicReference<Integer> sent = new AtomicReference<>();
        if (tel == null) {
            // Without a tel number this is an e-mail registration, so an e-mail code is requested;
            // otherwise an SMS code.
            AccountAction.getInstance().requestVerificationCode(game, ask, (code, r) -> sent.set(code));
        } else {
            AccountAction.getInstance().requestSmsCode(game, ask, (code, r) -> sent.set(code));
        }
        // A code request is expected to answer 6, and register (below) to answer 3.
        assertEquals(6, (int) await(sent));
        Model model = new Model(game);
        model.getUser().setEmail(email);
        model.getUser().setTel(tel);
        model.getUser().setTel_code(tel == null ? null : "1");
        // Sent as the MD5 hex of the password, as the register page sends it.
        model.getUser().setPassword(StringUtil.generatePassword(password));
        model.getVerify().setWay(tel == null ? "email" : "tel");
        model.getVerify().setCode(sentCode(tel == null ? email : tel));
        AtomicReference<Integer> registered = new AtomicReference<>();
        AccountAction.getInstance().register(game, model, (code, r) -> registered.set(code));
        assertEquals(3, (int) await(registered));
    }
}
