/*
 * Exercises the selector and details screens end to end against one WebService started for the
 * class from stubs/catalogue.tsv, reached through the proxy properties Launcher.serve sets. Most
 * tests build the real activity, let settle() run the main looper until the loading dialog closes,
 * then read spinner entries, recorded ids and the rows the ListView has drawn. Tests that must see
 * a state mid-load swap the AsyncTask executor for a PausedExecutorService and run its queue by
 * hand. Tests that point the proxy elsewhere restore the shared server's port in a finally block
 * so later tests still reach it.
 */
package com.belteren;

import static com.belteren.Launcher.settle;
import static com.belteren.Launcher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vendor.WebService;

/** The app's jobs, run as Launcher starts it: the real activities against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MotorSelectorTest {

    @BeforeClass
    public static void serve() throws Exception {
        Launcher.serve("stubs/catalogue.tsv");
    }

    /**
     * Stops the server and clears both proxy properties, so nothing run after this class reaches
     * it.
     */
    @AfterClass
    public static void stop() {
        Launcher.stopServing();
    }

    /**
     * settle returns once the loading dialog closes or ten seconds pass, so callers see filled
     * spinners unless the service failed.
     */
    private static EnhancerSelectionActivity start() throws InterruptedException {
        EnhancerSelectionActivity a = Robolectric.buildActivity(EnhancerSelectionActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * Order matches enhancer.php's field order; the assertions below index this array by it.
     */
    private static Spinner[] spinners(EnhancerSelectionActivity a) {
        return new Spinner[] {a.spnr_voltage_selector, a.spnr_output_selector, a.spnr_frame_selector,
                a.spnr_speed_selector, a.spnr_motor_selector, a.spnr_frequency_selector};
    }

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        // Reads every adapter item, shown or not; the cast expects the spinners' items to be the
        // option names as strings.
        for (int i = 0; i < spinner.getCount(); i++) entries.add((String) spinner.getItemAtPosition(i));
        return entries;
    }

    /** Each shown row as "output footcode efficiency frame speed". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the row views the ListView has laid out, so more matches than
        // fit on screen would give fewer rows than products.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.li_tv_output) + " " + text(list.getChildAt(i), R.id.li_tv_footcode)
                    + " " + text(list.getChildAt(i), R.id.li_tv_effic) + " " + text(list.getChildAt(i), R.id.li_tv_frame)
                    + " " + text(list.getChildAt(i), R.id.li_tv_speed));
        }
        return rows;
    }

    private static void filter(EnhancerSelectionActivity a) throws InterruptedException {
        // The click starts the products request; settle then waits for its dialog to close.
        a.btn_filter.performClick();
        settle();
    }

    private static void pickAll(EnhancerSelectionActivity a, int position) {
        // Position p picks the option with id p+1, since enhancer.php numbers each field's options
        // from 1; idling lets the pending selection callbacks record those ids.
        for (Spinner spinner : spinners(a)) spinner.setSelection(position);
        shadowOf(a.getMainLooper()).idle();
    }

    private static DetailActivity details(String viewId) throws InterruptedException {
        // The product's view id goes under the view_id extra.
        Intent intent = new Intent().putExtra("view_id", viewId);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return d;
    }

    @Test
    public void startShowsLoadingThenFillsTheSixSpinnersInOrder() throws Exception {
        // Holds the activity's background task unrun, so the dialog can be checked while it still
        // shows.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EnhancerSelectionActivity a = Robolectric.buildActivity(EnhancerSelectionActivity.class).setup().get();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        // Runs the options request; the idle then delivers its result on the main thread, closing
        // the dialog and filling the spinners.
        background.runAll();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        Spinner[] spinners = spinners(a);
        // Entries keep the order in which each value first appears in the catalogue, not sorted
        // order: 0.37 kW and 71 come last, IE1 after IE3.
        assertEquals(Arrays.asList("400V", "690V", "230V"), entries(spinners[0]));
        assertEquals(Arrays.asList("0.75 kW", "1.5 kW", "4 kW", "0.37 kW"), entries(spinners[1]));
        assertEquals(Arrays.asList("80", "90L", "112M", "71"), entries(spinners[2]));
        assertEquals(Arrays.asList("2 pole", "4 pole", "6 pole"), entries(spinners[3]));
        assertEquals(Arrays.asList("IE2", "IE3", "IE1"), entries(spinners[4]));
        assertEquals(Arrays.asList("50 Hz", "60 Hz"), entries(spinners[5]));
    }

    @Test
    public void choosingEntriesRecordsTheirIdsAndFilterAsksForThem() throws Exception {
        EnhancerSelectionActivity a = start();
        // Position 1 on all six spinners is each field's second option, so every recorded id is 2.
        pickAll(a, 1);
        assertEquals(Arrays.asList("2", "2", "2", "2", "2", "2"), Arrays.asList(a.str_voltage_val, a.str_output_val,
                a.str_frame_val, a.str_speed_val, a.str_motor_val, a.str_frequency_val));
        filter(a);
        // Ids of 2 name 690V, 1.5 kW, 90L, 4 pole, IE3 and 60 Hz; one catalogue product has all
        // six.
        assertEquals(Arrays.asList("1.5 kW B14 86.5% 90L 4 pole"), rows(a.lv_filter_list));
    }

    @Test
    public void filterListsARowForEachMatchingProduct() throws Exception {
        EnhancerSelectionActivity a = start();
        // Untouched spinners rest on id 1: 400V, 0.75 kW, 80, 2 pole, IE2 and 50 Hz, which two
        // products share, differing in footcode.
        filter(a);
        assertEquals(Arrays.asList("0.75 kW B3 79.6% 80 2 pole", "0.75 kW B5 79.6% 80 2 pole"), rows(a.lv_filter_list));
    }

    @Test
    public void resetPutsEverySpinnerOnItsFirstEntryAndKeepsTheRows() throws Exception {
        EnhancerSelectionActivity a = start();
        pickAll(a, 1);
        filter(a);
        a.btn_reset.performClick();
        shadowOf(a.getMainLooper()).idle();
        // Reset returns the selections and their ids to the first entries but does not filter
        // again, so the single row from the earlier filter stays.
        for (Spinner spinner : spinners(a)) assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("1", a.str_voltage_val);
        assertEquals("1", a.str_frequency_val);
        assertEquals(1, rows(a.lv_filter_list).size());
    }

    @Test
    public void viewButtonOpensTheDetailsOfItsRow() throws Exception {
        EnhancerSelectionActivity a = start();
        filter(a);
        // The second row is the B5 product from the default filter, whose view id is 102.
        a.lv_filter_list.getChildAt(1).findViewById(R.id.li_btn_view).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("view_id"));

        // Builds the details screen from the very intent the button produced, so the extra arrives
        // as the app sends it.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, opened).setup().get();
        settle();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < d.lv_detail.getChildCount(); i++) {
            lines.add(text(d.lv_detail.getChildAt(i), R.id.di_tv_fieldname) + "="
                    + text(d.lv_detail.getChildAt(i), R.id.di_tv_fieldvalue));
        }
        // details.php returns one pair per catalogue column in column order, so this also pins the
        // column order of stubs/catalogue.tsv.
        assertEquals(Arrays.asList("view=102", "voltage=400V", "output=0.75 kW", "frame=80", "speed=2 pole",
                "motor=IE2", "frequency=50 Hz", "footcode=B5", "efficiency=79.6%",
                "pdf=http://www.vendor.example/datasheets/102.pdf"), lines);
    }

    @Test
    public void downloadButtonOpensTheDatasheetOfItsRow() throws Exception {
        EnhancerSelectionActivity a = start();
        filter(a);
        a.lv_filter_list.getChildAt(1).findViewById(R.id.li_btn_download).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://www.vendor.example/datasheets/102.pdf"), opened.getData());
        // Only one activity starts: the download button opens the datasheet and not the details
        // screen as well.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backOnTheSelectorAsksBeforeExiting() throws Exception {
        EnhancerSelectionActivity a = start();
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        // The negative button dismisses the dialog and leaves the selector running; the positive
        // one, pressed after a second Back, finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnTheDetailsClosesThem() throws Exception {
        DetailActivity d = details("101");
        d.onBackPressed();
        // Back closes the details screen at once, with no confirmation dialog as on the selector.
        assertTrue(d.isFinishing());
    }

    @Test
    public void filterThatMatchesNothingListsNothingAndKeepsRunning() throws Exception {
        // The user backs out of "Loading..." and presses Filter before the options arrive: every id
        // is still "null".
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EnhancerSelectionActivity a = Robolectric.buildActivity(EnhancerSelectionActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        // Both the options request from setup and this filter request wait on the paused executor
        // until runAll.
        a.btn_filter.performClick();
        background.runAll();
        shadowOf(a.getMainLooper()).idle();
        // Every dialog shown so far, loading and filtering alike, must be closed after a request
        // that matched nothing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        // An id that isn't a number from 1 up matches no product, so products.php answers failure
        // and the list is left with an empty adapter.
        assertEquals(0, a.lv_filter_list.getAdapter().getCount());

        // Options that no product has together; the earlier rows go.
        a.btn_filter.performClick();
        background.runAll();
        shadowOf(a.getMainLooper()).idle();
        // The options have now arrived and each spinner sits on id 1, giving the two default rows.
        assertEquals(2, rows(a.lv_filter_list).size());
        // 690V with the other first entries: no product has this combination, so the answer is
        // failure and the two rows must go.
        a.spnr_voltage_selector.setSelection(1);
        a.btn_filter.performClick();
        background.runAll();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, a.lv_filter_list.getAdapter().getCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unknownViewIdShowsNoDetails() throws Exception {
        // details.php finds no product with this view id and answers failure, which leaves the
        // list empty.
        assertEquals(0, details("999").lv_detail.getAdapter().getCount());
    }

    @Test
    public void productsWithoutAKeyListNothing() throws Exception {
        File catalogue = File.createTempFile("catalogue", ".tsv");
        catalogue.deleteOnExit();
        List<String> lines = Files.readAllLines(new File("stubs/catalogue.tsv").toPath());
        List<String> withoutPdf = new ArrayList<>();
        // Cuts the last tab-separated column, pdf, from the header and every product line alike,
        // so the catalogue has no pdf column at all.
        for (String line : lines) withoutPdf.add(line.substring(0, line.lastIndexOf('\t')));
        Files.write(catalogue.toPath(), withoutPdf);
        WebService other = new WebService(catalogue.toPath());
        // Only the port changes; the host property still points at the loopback address both
        // servers bind.
        System.setProperty("http.proxyPort", String.valueOf(other.port()));
        try {
            EnhancerSelectionActivity a = start();
            // Options are unaffected, since enhancer.php reads only the six selector columns.
            assertEquals(3, a.spnr_voltage_selector.getCount());
            filter(a);
            // products.php now sends rows without a pdf key, and the app lists none of them.
            assertEquals(0, a.lv_filter_list.getAdapter().getCount());
        } finally {
            other.stop();
            // Points the proxy back at the shared server for the tests that follow.
            System.setProperty("http.proxyPort", String.valueOf(Launcher.webService.port()));
        }
    }

    @Test
    public void webServiceNotAnsweringLeavesEverythingEmpty() throws Exception {
        int closed;
        // Port 0 asks for a free port; closing the socket at once leaves nothing listening there,
        // so each connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            EnhancerSelectionActivity a = start();
            // JSONParsing turns the failed connection into an empty answer, so no spinner gets
            // options.
            for (Spinner spinner : spinners(a)) assertEquals(0, spinner.getCount());
            filter(a);
            assertEquals(0, a.lv_filter_list.getAdapter().getCount());
            assertFalse(a.isFinishing());
            // The details screen meets the same empty answer and shows no lines.
            assertEquals(0, details("101").lv_detail.getAdapter().getCount());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(Launcher.webService.port()));
        }
    }
}
