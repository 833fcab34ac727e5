/*
 * Drives the app the way a device would, with no assertions. It starts the manifest's launcher
 * activity, then loops: it pumps the main looper in 50 ms steps, starts whatever activity a live
 * screen has asked for, drops finished screens from the top of a stack, and picks either the top
 * screen or a showing dialog. Each newly shown window is printed with its visible texts and drawn
 * to a numbered PNG under target/screens. The loop stops after launch.seconds seconds, or once
 * every screen has finished.
 */
package com.cyvevio.smallfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stubserver.FishServer;

/**
 * Starts the app as a phone would, against the stand-in server (README); not part of the test run.
 * It does the host's part only: it starts the manifest's launcher screen and every screen the app
 * starts, lets the main looper run, and prints each screen that shows with its visible texts and
 * a PNG of it in target/screens. It runs for launch.seconds (default 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Output folder for the PNGs; launch creates it before the first shot is written.
     */
    private final File dir = new File("target/screens");
    /**
     * Numbers the shots so that file names sort in the order windows appeared. show increments it
     * before use, so the first file is numbered 01.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        System.out.println("server: " + FishServer.start().root());
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Deque<Activity> screens = new ArrayDeque<>();
        // The stack's head is the topmost screen: ArrayDeque.push adds at the head, so both peek
        // and iteration begin with the newest screen.
        screens.push(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // start has already printed the launcher screen, so it is recorded as shown; otherwise the
        // loop would print it a second time.
        Object shown = screens.peek();
        // Integer.getInteger reads the system property launch.seconds. With the default of 20, the
        // deadline is now plus 20000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 20);
        while (System.currentTimeMillis() < end && !screens.isEmpty()) {
            run(50);
            // Each pass handles only the first pending start it finds, checking the newest screen
            // first; any other start waits for the next pass.
            for (Activity activity : screens) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    screens.push(start(next));
                    shown = screens.peek();
                    break;
                }
            }
            // Only finishing screens at the top are popped. A finishing screen under a live one
            // stays on the stack until it is exposed.
            while (!screens.isEmpty() && screens.peek().isFinishing()) {
                screens.pop();
            }
            Object top = screens.peek();
            // A showing dialog covers the activity. When several dialogs show, the last one in
            // Robolectric's list wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    top = dialog;
                }
            }
            // Compared by identity: a window is printed only when it differs from the last one
            // printed, so an unchanged screen produces no output on a pass.
            if (top != null && top != shown) {
                shown = top;
                View root = top instanceof Dialog ? ((Dialog) top).getWindow().getDecorView()
                        : ((Activity) top).getWindow().getDecorView();
                show(top.getClass().getSimpleName(), root);
            }
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 1000 ms is twenty 50 ms steps of run.
        run(1000); // the server's answers and images arrive before the shot
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void run(long millis) throws InterruptedException {
        // Each step sleeps in real time so that background IO threads can answer, then advances
        // the main looper by the same 50 ms. millis is rounded up to a multiple of 50: for
        // example, 120 gives three steps (at 0, 50 and 100).
        for (long ran = 0; ran < millis; ran += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        System.out.println("== " + name + " (" + png + ")" + texts);
        // A window not yet laid out has zero size, which Bitmap.createBitmap rejects. In that case
        // only the texts are printed and no PNG is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with its whole subtree, since isShown is false for
        // every descendant of a view that is not shown.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
