package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dralerix.diguo.template.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game side: the Unity engine and the game's scripts, with the few things a phone
 * does. It starts the app as Android would, under Robolectric: it launches UnityPlayerNativeActivity
 * from the manifest's launch intent, with the data URI given as the first argument if any, as a
 * link would open it. Then it reads the game's calls from standard input, one a line, and makes
 * each on the main thread: "Class.method args" for a public static method of the project's classes
 * (UnityFB.login ["email"]) or "activity.method args" for one of the activity's. An argument is a
 * word, a quoted text ('...' or "...") or a JSON object or array; "null" is null and a Rect is
 * "left,top,right,bottom". Every message the game gets is printed by UnityPlayer; every value a
 * call answers is printed here, and after each line each notification posted or changed since, as
 * "notification title text". The phone's verbs: wait ms, back, pause, resume, stop,
 * click buttonText (on the dialog that is showing), push title body (an FCM message),
 * alarm (time passes until the next armed alarm, which goes off) and shot file.png (a picture of
 * the activity's window and the dialog showing over it). The mediation's config and device list
 * are asked of the URLs in GAMEHOST_CONFIG_URL and GAMEHOST_DEVICES_URL, by default a port of this
 * machine where nothing answers, so they come from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final String[] PACKAGES = {"com.dralerix.diguo.template", "com.lanvavo.diguogameshow",
            "com.ixnotia.admediation", "com.tinypiece.android.common.support", "com.ixnotia.android.colorio"};

    private ActivityController<UnityPlayerNativeActivity> mController;
    private boolean mStopped = false;
    // What was printed of each active notification (tag:id), to print only what is new or changed.
    private Map<String, String> mShown = new HashMap<>();

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("gamehost.uri", args[0]);
        }
        Result result = new JUnitCore().run(Request.method(GameHost.class, "play"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String uri = System.getProperty("gamehost.uri");
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        DGAdConfig.setURL(setting("GAMEHOST_CONFIG_URL", "http://localhost:1/ecpm.json"));
        DGS3Devices.setURL(setting("GAMEHOST_DEVICES_URL", "http://localhost:1/devices.json"));
        mController = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
        settle();
        showNotifications();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                perform(line);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.err.println("error: " + line + ": " + cause);
            }
            settle();
            showNotifications();
        }
    }

    private static String setting(String name, String otherwise) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /** Runs what is due on the main looper, after a moment for background threads. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each notification posted or changed since the last look, as the phone's shade shows it. */
    private void showNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> shown = new HashMap<>();
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            String line = "notification " + extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                    + extras.getCharSequence(Notification.EXTRA_TEXT);
            String key = posted.getTag() + ":" + posted.getId();
            String seen = System.identityHashCode(posted.getNotification()) + line;
            if (!seen.equals(mShown.get(key))) {
                System.out.println(line);
            }
            shown.put(key, seen);
        }
        mShown = shown;
    }

    private void perform(String line) throws Exception {
        List<String> words = split(line);
        String verb = words.remove(0);
        switch (verb) {
            case "wait":
                for (long ms = Long.parseLong(words.get(0)); ms > 0; ms -= 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                    Thread.sleep(5);
                }
                break;
            case "back":
                mController.get().onBackPressed();
                break;
            case "pause":
                mController.pause();
                break;
            case "stop":
                mController.pause().stop();
                mStopped = true;
                break;
            case "resume":
                if (mStopped) {
                    mController.restart();
                    mStopped = false;
                }
                mController.resume();
                break;
            case "click":
                click(words.get(0));
                break;
            case "push":
                Bundle extras = new Bundle();
                extras.putString("gcm.n.title", words.get(0));
                extras.putString("gcm.n.body", words.get(1));
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage(extras));
                break;
            case "alarm":
                alarm();
                break;
            case "shot":
                shot(words.get(0));
                break;
            default:
                call(verb, words);
        }
    }

    /**
     * Lets time pass until the next armed alarm is due, then it goes off as the alarm service
     * makes it: taken off the schedule (a repeating one comes back one interval later) and sent.
     * The app reads the wall clock of this machine, which the looper's time does not move, so a
     * wall-clock alarm is due when the wall clock says, measured once.
     */
    private void alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mController.get().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = null;
        long delay = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long due = alarm.getTriggerAtMs()
                    - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
            if (due < delay) {
                next = alarm;
                delay = due;
            }
        }
        if (next == null) {
            throw new IllegalStateException("no alarm is armed");
        }
        if (delay > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        }
        // What the app did meanwhile may have called it off.
        if (alarms.getScheduledAlarms().contains(next)) {
            alarms.fireAlarm(next);
        }
    }

    /** A picture of the screen: the activity's window and the dialog showing over it, with its dim. */
    private void shot(String file) throws Exception {
        View window = mController.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(attributes.dimAmount * 255), 0, 0, 0));
            }
            View decor = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f,
                    (bitmap.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && text.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        throw new IllegalStateException("no showing dialog has a button " + text);
    }

    /** Calls Class.method or activity.method with the arguments converted to its parameter types. */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        String name = target.substring(dot + 1);
        Object receiver = null;
        Class<?> cls;
        if (target.startsWith("activity.")) {
            receiver = mController.get();
            cls = receiver.getClass();
        } else {
            cls = findClass(target.substring(0, dot));
        }
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || (receiver == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                Object result = method.invoke(receiver, values);
                if (method.getReturnType() != void.class) {
                    System.out.println(result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments " + args);
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return Class.forName(name);
    }

    /** The arguments as the given types, or null when one does not fit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                Class<?> type = types[i];
                if (arg.equals("null") && !type.isPrimitive()) {
                    values[i] = null;
                } else if (type == String.class) {
                    values[i] = arg;
                } else if (type == int.class || type == Integer.class) {
                    values[i] = Integer.parseInt(arg);
                } else if (type == long.class || type == Long.class) {
                    values[i] = Long.parseLong(arg);
                } else if (type == float.class || type == Float.class) {
                    values[i] = Float.parseFloat(arg);
                } else if (type == double.class || type == Double.class) {
                    values[i] = Double.parseDouble(arg);
                } else if (type == boolean.class || type == Boolean.class) {
                    if (!arg.equals("true") && !arg.equals("false")) {
                        return null;
                    }
                    values[i] = Boolean.parseBoolean(arg);
                } else if (type.isEnum()) {
                    values[i] = Enum.valueOf((Class<Enum>) type, arg);
                } else if (type == Rect.class) {
                    String[] sides = arg.split(",");
                    values[i] = new Rect(Integer.parseInt(sides[0]), Integer.parseInt(sides[1]),
                            Integer.parseInt(sides[2]), Integer.parseInt(sides[3]));
                } else {
                    return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    /** Words, quoted texts ('...' or "...") and JSON objects or arrays, each one argument. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int end;
            if (c == '\'' || c == '"') {
                end = line.indexOf(c, i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '{' || c == '[') {
                end = closing(line, i);
            } else {
                end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
            }
            words.add(line.substring(i, end));
            i = end;
        }
        return words;
    }

    /** The end of the JSON value that starts at from, brackets inside its strings aside. */
    private static int closing(String line, int from) {
        int depth = 0;
        boolean inString = false;
        for (int i = from; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return i + 1;
            }
        }
        return line.length();
    }
}
