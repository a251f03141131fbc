package com.belteren;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vendor.WebService;

/**
 * Starts the app as it runs here: the web service stand-in from stubs/ on a free local port, the
 * JVM's proxy setting pointing the app's URLs at it, then EnhancerSelectionActivity under
 * Robolectric. Once the options are loaded it prints the screen as text. The tests start the app
 * the same way. -Dcatalogue=FILE serves another catalogue than stubs/catalogue.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static WebService webService;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Serves the catalogue and points the JVM's HTTP proxy at it. */
    static void serve(String catalogue) throws IOException {
        webService = new WebService(Paths.get(catalogue));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(webService.port()));
    }

    static void stopServing() {
        webService.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the latest dialog ("Loading...") is closed, then once more for the views. */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        Dialog dialog = ShadowDialog.getLatestDialog();
        do {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        } while (dialog != null && dialog.isShowing() && System.currentTimeMillis() < deadline);
        shadowOf(getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        serve(System.getProperty("catalogue", "stubs/catalogue.tsv"));
        try {
            EnhancerSelectionActivity a = Robolectric.buildActivity(EnhancerSelectionActivity.class).setup().get();
            settle();
            String[] names = {"voltage", "output", "frame", "speed", "motor", "frequency"};
            Spinner[] spinners = {a.spnr_voltage_selector, a.spnr_output_selector, a.spnr_frame_selector,
                    a.spnr_speed_selector, a.spnr_motor_selector, a.spnr_frequency_selector};
            System.out.println("== " + a.getTitle() + " ==");
            for (int s = 0; s < spinners.length; s++) {
                StringBuilder line = new StringBuilder(String.format("%-10s", names[s] + ":"));
                for (int i = 0; i < spinners[s].getCount(); i++) {
                    String entry = String.valueOf(spinners[s].getItemAtPosition(i));
                    line.append(i == spinners[s].getSelectedItemPosition() ? " [" + entry + "]" : "  " + entry + " ");
                }
                System.out.println(line);
            }
            System.out.println("[" + a.btn_filter.getText() + "] [" + a.btn_reset.getText() + "]");
            System.out.println("rows (output | footcode | efficiency | frame | speed): " + a.lv_filter_list.getChildCount());
            for (int i = 0; i < a.lv_filter_list.getChildCount(); i++) {
                View row = a.lv_filter_list.getChildAt(i);
                System.out.println("  " + text(row, R.id.li_tv_output) + " | " + text(row, R.id.li_tv_footcode) + " | "
                        + text(row, R.id.li_tv_effic) + " | " + text(row, R.id.li_tv_frame) + " | " + text(row, R.id.li_tv_speed));
            }
        } finally {
            stopServing();
        }
    }
}
