/*
 * Runs one checkout start under Robolectric with native graphics and prints what happened rather
 * than asserting it. Init and startCheckoutPage run from a bare merchant activity, and the payment
 * screen is then built by hand from the intent that activity started. SdkServer answers the pay
 * call with a redirect to its own /pay-page, and the output lists the server's requests, the page
 * URL, the loader state and the bridge class. After Back, the cancel dialog is drawn centred over
 * a dimmed copy of the screen into one bitmap, and the server is stopped at the end.
 */
package com.valdano.intent.sdk.ui.belreBex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.valdano.intent.sdk.R;
import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.SdkServer;

/**
 * Starts a checkout page after init against the SDK servers' stand-in, prints what the payment
 * screen did and writes target/checkout.png: the screen with its cancel question after Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutStart {

    @Test
    public void start() throws Exception {
        String base = SdkServer.start();
        // The redirect points at the server's own base URL, so the page stays on the local server.
        SdkServer.setPay("{\"redirectUrl\":\"" + base + "/pay-page\"}");
        PhonePeKt.init(RuntimeEnvironment.getApplication(), "MERCHANT", "checkout-1", PhonePeEnvironment.SANDBOX, true, null);
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        PhonePeKt.startCheckoutPage(merchant, "token-1", "order-1", 100);
        // The merchant screen never leaves; Robolectric only records the start, and its intent is
        // used to build the payment screen.
        Intent intent = shadowOf(merchant).getNextStartedActivityForResult().intent;
        System.out.println("== startCheckoutPage started " + intent.getComponent().getClassName() + " with extras " + new TreeSet<>(intent.getExtras().keySet()));
        BelreBexActivity screen = Robolectric.buildActivity(BelreBexActivity.class, intent).setup().get();
        // Pumps the main looper until the WebView exists or 10 seconds pass. The loop ends either
        // way, and the printing below copes with a missing view.
        for (long end = System.currentTimeMillis() + 10000; screen.findViewById(R.id.webView) == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (SdkServer.Request r : SdkServer.requests()) {
            // Prints only the pay request's body; other requests show just their method and path.
            System.out.println("server got " + r.method + " " + r.path + (r.path.endsWith("/pay") ? " body " + r.body : ""));
        }
        WebView web = screen.findViewById(R.id.webView);
        // The bridge lookup runs only when the WebView exists.
        System.out.println("payment page: " + (web == null ? "not shown" : shadowOf(web).getLastLoadedUrl()) + ", loader shown: "
                + (screen.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) + ", JS interface NativeSDK: "
                + (web == null ? null : shadowOf(web).getJavascriptInterface("NativeSDK").getClass().getName()));
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Back asks: \"" + shadowOf(dialog).getMessage() + "\" [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");

        // The screen's window is translucent over the merchant's screen: drawn here on white.
        View root = screen.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the picture matches the laid-out screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // A translucent black wash (alpha 0x66 of 255) dims the screen behind the dialog.
        canvas.drawColor(0x66000000);
        View box = dialog.getWindow().getDecorView();
        // The dialog's window is not part of the screen's view tree, so it is measured here at
        // exactly 90% of the screen width (972 px for a 1080 px screen) with free height, then
        // laid out at the origin.
        box.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
        // Shifts the canvas by half the space left around the dialog on each axis, which centres
        // it.
        canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        File png = new File("target/checkout.png");
        // Creates target when absent so the PNG can be written.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
        SdkServer.stop();
    }
}
