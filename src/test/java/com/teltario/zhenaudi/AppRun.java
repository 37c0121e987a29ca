package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;

import standin.Hosts;

/**
 * Runs the app under Robolectric (paused looper) against the stand-ins of stubs/java/standin on
 * 127.0.0.1, started for each test ({@code @Rule public AppRun app = new AppRun();}). Background
 * work runs on real threads: {@link #waitFor} idles the main looper, runs the services the app
 * started, and polls until a condition holds.
 */
public class AppRun extends ExternalResource {

    public static final String ACCOUNT = "jo@mail.example", PASSWORD = "secret123";
    private static final long TIMEOUT_MS = 30000;

    public Hosts hosts;
    public int requestCode;
    private final Map<Class<?>, ServiceController<?>> mServices = new HashMap<Class<?>, ServiceController<?>>();
    /** The start id given last to each service, as its stopSelf(startId) names it. */
    private final Map<Class<?>, Integer> mStartIds = new HashMap<Class<?>, Integer>();
    private int mStartId;
    /** The activities running, the one that started each, those started for a result, and those stopped under another. */
    private final Map<Activity, ActivityController<?>> mActivities = new HashMap<Activity, ActivityController<?>>();
    private final Map<Activity, Activity> mParents = new HashMap<Activity, Activity>();
    private final Set<Activity> mForResult = new HashSet<Activity>(), mStopped = new HashSet<Activity>();

    /**
     * Google Play services on the phone, which the app's availability check asks (Robolectric 4.18.1
     * has no shadows-playservices); robolectric.properties gives it to every run.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Override
    protected void before() throws Exception {
        // The app leaves cursors to the collector: without this each one logs its stack, hundreds of MB a run
        CloseGuard.setEnabled(false);
        // The app reads these ports once (HG100Define, TsdServerEnv): the same free ones serve every test
        for (String port : new String[] { "gateway.http.port", "tsdb.port" })
            if (System.getProperty(port) == null)
                System.setProperty(port, String.valueOf(freePort()));
        hosts = new Hosts().start();
        for (String key : hosts.settings.keySet())
            System.setProperty(key, hosts.settings.get(key));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    @Override
    protected void after() {
        settle();
        // The app's singletons outlive a test in Robolectric's class loader: end what the end of its process would
        SyncRemoteTimerManager.getInstance().stopRefreshTimer();
        RemoteDatastoreForWS.getInstance().Stop();
        GatewayProxy.getInstance().freeConnector();
        for (ServiceController<?> service : mServices.values())
            service.destroy();
        hosts.stop();
        // A new process starts with a new datastore and its lock
        try {
            Field datastore = RemoteDatastore.class.getDeclaredField("m_instance");
            datastore.setAccessible(true);
            datastore.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the IntentServices and the serial AsyncTasks finish what they were handed (at most 30 s),
     * so that a sync of this test does not broadcast into the next one.
     */
    private void settle() {
        List<CountDownLatch> done = new ArrayList<CountDownLatch>();
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            for (ServiceController<?> service : mServices.values())
                if (service.get() instanceof IntentService)
                    done.add(marker(new Handler((Looper) looper.get(service.get()))));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final CountDownLatch tasks = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                tasks.countDown();
            }
        });
        done.add(tasks);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        for (CountDownLatch latch : done)
            while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
    }

    private static CountDownLatch marker(Handler handler) {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        return latch;
    }

    /** Idles the main looper and runs started services until the condition holds; fails after 30 s. */
    public void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                runStartedServices();
                endFinished();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /**
     * Runs each service intent as Android does: one instance per class, IntentServices on their own
     * worker thread. A service that the app stopped, or that stopped itself after its last start, is
     * destroyed before another instance of it is created.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null)
            destroy(serviceClass(intent));
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = serviceClass(intent);
            ServiceController<?> service = mServices.get(cls);
            if (service != null && shadowOf(service.get()).isStoppedBySelf() && shadowOf(service.get()).getStopSelfId() == mStartIds.get(cls))
                destroy(cls);
            if (!mServices.containsKey(cls))
                mServices.put(cls, service = Robolectric.buildService(cls, intent).create());
            mStartIds.put(cls, ++mStartId);
            service.withIntent(intent).startCommand(0, mStartId);
        }
    }

    private void destroy(Class<? extends Service> cls) {
        ServiceController<?> service = mServices.remove(cls);
        if (service != null)
            service.destroy();
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The activity that {@code from} started last, created and resumed once it is there, {@code from}
     * paused before and stopped after, as Android does under a full-screen one; its request code in
     * {@link #requestCode}.
     */
    public <T extends Activity> T started(final Activity from, Class<T> cls) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(cls.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null;
            }
        });
        assertEquals(cls.getName(), started[0].intent.getComponent().getClassName());
        requestCode = started[0].requestCode;
        boolean cover = mActivities.containsKey(from) && mStopped.add(from);
        if (cover)
            mActivities.get(from).pause();
        T child = run(Robolectric.buildActivity(cls, started[0].intent));
        if (cover)
            mActivities.get(from).stop();
        mParents.put(child, from);
        if (requestCode >= 0)
            mForResult.add(child);
        return child;
    }

    private <T extends Activity> T run(ActivityController<T> controller) {
        T activity = controller.setup().get();
        mActivities.put(activity, controller);
        return activity;
    }

    /**
     * Ends the activities that finished as Android does: each pauses, the one that started it
     * restarts, gets the result it asked for and resumes, then it stops and is destroyed (its
     * receivers with it).
     */
    private void endFinished() {
        for (Activity activity : new ArrayList<Activity>(mActivities.keySet()))
            if (activity.isFinishing()) {
                ActivityController<?> controller = mActivities.remove(activity);
                boolean stopped = mStopped.remove(activity);
                if (!stopped)
                    controller.pause();
                Activity parent = mParents.remove(activity);
                if (parent != null && mActivities.containsKey(parent)) {
                    ShadowActivity shadow = shadowOf(activity);
                    boolean covered = mStopped.remove(parent);
                    if (covered)
                        mActivities.get(parent).restart();
                    if (mForResult.remove(activity))
                        shadowOf(parent).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    if (covered)
                        mActivities.get(parent).resume();
                }
                if (!stopped)
                    controller.stop();
                controller.destroy();
            }
    }

    /** Waits until {@code child} finishes and has handed its result to {@code parent}, which started it. */
    public void finished(final Activity child, Activity parent) {
        waitFor(child.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing() && !mActivities.containsKey(child);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a list's or grid's items show, one line an item. */
    public static String shown(AdapterView<?> list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            text.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return text.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text += texts(((ViewGroup) view).getChildAt(i));
        return text;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The app's start: MainActivity, which opens the sign-in screen or reconnects the stored gateway. */
    public MainActivity start() {
        endFinished();
        return run(Robolectric.buildActivity(MainActivity.class));
    }

    /** Signs up a new account on the sign-up screen that the sign-in screen opens, back on sign-in. */
    public void signUp(SignInActivity signIn, String account, String password) {
        click(signIn, R.id.btn_sign_up);
        SignUpActivity signUp = started(signIn, SignUpActivity.class);
        type(signUp, R.id.edt_name, "Jo");
        type(signUp, R.id.edt_email, account);
        type(signUp, R.id.edt_password, password);
        type(signUp, R.id.edt_password_again, password);
        click(signUp, R.id.checkbox_legal);
        assertTrue(signUp.findViewById(R.id.btn_signup).isEnabled());
        click(signUp, R.id.btn_signup);
        finished(signUp, signIn);
    }

    public void signIn(SignInActivity signIn, String account, String password) {
        type(signIn, R.id.edt_email, account);
        type(signIn, R.id.edt_password, password);
        click(signIn, R.id.btn_signin);
    }

    /**
     * A new app, from MainActivity through sign-up and sign-in (ACCOUNT) at the account stand-in,
     * discovery of the gateway stand-in, binding and sync, to the home screen.
     */
    public MainActivity home() {
        MainActivity main = start();
        SignInActivity signIn = started(main, SignInActivity.class);
        signUp(signIn, ACCOUNT, PASSWORD);
        signIn(signIn, ACCOUNT, PASSWORD);
        finished(signIn, main);
        GatewayDiscoveryActivity discovery = started(main, GatewayDiscoveryActivity.class);
        final ListView list = (ListView) discovery.findViewById(R.id.gateway_list);
        waitFor("the gateway listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        shadowOf(list).performItemClick(0);
        return connected(main, discovery);
    }

    /** Waits until the discovery screen has connected and synced, and MainActivity lists the devices. */
    public MainActivity connected(final MainActivity main, GatewayDiscoveryActivity discovery) {
        finished(discovery, main);
        waitFor("the devices listed on the home screen", new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> devices = (AdapterView<?>) main.findViewById(R.id.device_gridview);
                return devices != null && devices.getAdapter().getCount() > 0;
            }
        });
        return main;
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }
}
