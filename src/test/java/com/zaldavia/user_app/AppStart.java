/*
 * Launches the app's launcher activity under Robolectric with native graphics, and records the
 * state of its first engine in a log: whether it is attached, the group size, the entrypoint and
 * bundle, the recorded engine calls and the registered channels. It then sends one probe call to
 * the payment channel before init. Finally it draws the decor view into a bitmap and writes that
 * PNG next to the text log.
 */
package com.zaldavia.user_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.engine.EngineInstance;
import channels.CompletionHandler;
import channels.MethodCall;
import embedding.BaseHostActivity;
import io.flutter.embedding.engine.FlutterJNI;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app's launcher activity, prints what its host did (also to target/app-start.txt) and writes target/app-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<String> log = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper until idle lets work the activity posted during setup finish
        // before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        EngineInstance engine = (EngineInstance) BaseHostActivity.engineGroup(activity).engines.get(0);
        log.add("== MainActivity started: " + activity.getClass().getName());
        // Reports whether the native side is attached, together with the number of engines in the
        // host's engine group.
        log.add("engine created: " + engine.flutterJni.isAttached() + ", engines in group: " + BaseHostActivity.engineGroup(activity).engines.size());
        log.add("entrypoint: " + engine.flutterJni.entrypoint + " from bundle " + engine.flutterJni.bundlePath);
        // FlutterJNI.calls is a static record of engine calls, so it also holds any calls made by
        // earlier tests in the same JVM.
        log.add("engine calls: " + FlutterJNI.calls);
        // A TreeSet sorts the channel names, so the printed list has the same order on every run.
        log.add("channels registered: " + new TreeSet<>(engine.dartExecutor.channels()));
        log.add("payment plugin on channel phonepe_payment_sdk: " + engine.dartExecutor.channels().contains("phonepe_payment_sdk"));
        // The handler writes one log line for each reply kind; the error branch is the one
        // expected here, because no init has run.
        engine.dartExecutor.deliver("phonepe_payment_sdk", new MethodCall("getUpiAppsForAndroid", null), new CompletionHandler() {
            public void success(Object r) { log.add("getUpiAppsForAndroid -> success " + r); }
            public void error(String c, String m, Object d) { log.add("getUpiAppsForAndroid before init -> error " + c + ": " + m); }
            public void notImplemented() { log.add("getUpiAppsForAndroid -> notImplemented"); }
        });
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; Bitmap.createBitmap throws if the width
        // or height is zero, so this relies on setup having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // Creates the target directory if it is missing, so the FileOutputStream below can open
        // the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log.add("screen " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
        // Files.write writes each log entry as its own line, so the text file matches the console
        // output below.
        Files.write(new File("target/app-start.txt").toPath(), log);
        log.forEach(System.out::println);
    }
}
