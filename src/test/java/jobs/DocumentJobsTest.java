/*
 * Robolectric tests of the Documents screen, reached through the dashboard's Documents tile with
 * storage permission already granted. Documents are either picked and converted through
 * ConversionServerStandIn, or set up beforehand by saved(), which writes the copy, its page images
 * and a database row. The tests check the list and its sorting, opening pages on a TvStandIn, the
 * prompts when there is no TV or no Wi-Fi, removal, and how failed conversions end. freshProcess
 * clears the connected device and the database singleton before each test so rows and connections
 * from one test do not carry over; saved() must run before openDocuments so the screen loads the
 * rows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.core.content.ContextCompat;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.database.AppDatabase;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import dao.MediaDao;
import host.AppHost;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Function;
import models.DocumentEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standins.ConfigServerStandIn;
import standins.ConversionServerStandIn;
import tvstandin.TvStandIn;

/** Documents: pick and convert, the saved list and its sort, open, remove, a failed conversion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class DocumentJobsTest {
    /**
     * Text of the progress dialog shown while a picked document is converted; tests wait for it to
     * disappear.
     */
    private static final String WAIT = "Please wait, preparing the document…";
    /**
     * Text of the empty view, shown when the database has no documents.
     */
    private static final String EMPTY = "No documents yet. Pick a file to cast it.";
    private ConfigServerStandIn config;
    private ConversionServerStandIn converter;
    private TvStandIn tv;
    private AppHost host;

    @Before
    public void freshProcess() throws Exception {
        GlobalState.connectedDevice = null;
        // AppDatabase keeps its instance in a private static field; it is closed and set to null
        // by reflection so the next getInstance builds a new database for this test.
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) ((AppDatabase) db.get(null)).close();
        db.set(null, null);
    }

    @After
    public void stop() {
        config.stop();
        converter.stop();
        // tv is null when the test opened Documents without a TV.
        if (tv != null) tv.stop();
    }

    /** The Documents screen from the app's start; with a TV, connected through the search screen. */
    private void openDocuments(boolean withTv) throws Exception {
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        converter = ConversionServerStandIn.start();
        // Pairing.NONE is passed when a TV is wanted, so the search screen can connect to it.
        tv = withTv ? TvStandIn.start(TvStandIn.Pairing.NONE) : null;
        host = AppHost.onWifi(tv, config, converter);
        // Granting READ before the tile is clicked makes it open MediaActivity directly instead of
        // the permission screen.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.toDashboard(tv);
        host.view("documentsButton").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof MediaActivity));
        // Lets the list load its rows from the database before the test reads the screen.
        host.pump(300);
    }

    /** The store, off the main thread as Room wants. */
    private static <T> T store(Function<MediaDao, T> call) throws Exception {
        // Each call submits to a new single-thread executor and blocks on get(), so the DAO result
        // or its exception, wrapped in ExecutionException, reaches the test thread.
        return Executors.newSingleThreadExecutor().submit(
                () -> call.apply(AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getMediaDao())).get();
    }

    private static File folder() {
        // The app's folder is "Smart Remote" inside the first external files directory, the same
        // place saved() writes to and the removal test checks.
        return new File(ContextCompat.getExternalFilesDirs(org.robolectric.RuntimeEnvironment.getApplication(), null)[0],
                "Smart Remote");
    }

    /** A document saved earlier: its copy and its converted pages in the app's folder, and its row. */
    private static void saved(String name, long minutesAgo) throws Exception {
        // The pages folder is the name with every dot replaced by an underscore, e.g. "report.pdf"
        // gives "report_pdf".
        File pages = new File(folder(), name.replace(".", "_"));
        pages.mkdirs();
        Files.write(new File(folder(), name).toPath(), new byte[] {1});
        String base = name.substring(0, name.lastIndexOf('.'));
        // Writes page 2 before page 1, so creation order differs from page order; e.g.
        // "report.pdf" gives report-2.jpg then report-1.jpg, each one byte long.
        for (int page = 2; page >= 1; page--) Files.write(new File(pages, base + "-" + page + ".jpg").toPath(), new byte[] {(byte) page});
        DocumentEntity row = new DocumentEntity();
        row.setName(name);
        row.setPath(new File(folder(), name).getAbsolutePath());
        // The extension is the text after the last dot, e.g. "pdf" for "report.pdf".
        row.setExtension(name.substring(name.lastIndexOf('.') + 1));
        row.setType(4);
        // Back-dates the row: 120 minutes is 7,200,000 ms, which the list shows as "2 hours ago".
        row.setTime(System.currentTimeMillis() - minutesAgo * 60000);
        store(dao -> { dao.insertDocument(row); return null; });
    }

    /** The document names as the list shows them, top to bottom. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        // Keeps texts of the form word, dot, word, such as "report.pdf"; texts with spaces like "5
        // minutes ago" do not match.
        for (String t : host.texts()) if (t.matches("\\w+\\.\\w+")) names.add(t);
        return names;
    }

    @Test
    public void aPickedPdfIsConvertedSavedAndItsFirstPageCast() throws Exception {
        openDocuments(true);
        assertTrue(host.texts().contains(EMPTY));
        host.tap("Pick a document");
        // AppHost.pdf builds a two-page PDF in the cache directory, which the pick hands to the
        // screen.
        host.pick(AppHost.pdf(new File(host.app.getCacheDir(), "report.pdf"), 2));
        assertTrue(host.texts().contains(WAIT));
        assertTrue(host.await(20000, () -> host.front() instanceof ImagePlayerActivity));
        // Position 0 means the player starts on the first page.
        assertEquals(0, host.front().getIntent().getIntExtra("position", -1));
        assertEquals(List.of("report-1.jpg", "report-2.jpg"), GlobalState.itemList.stream().map(i -> new File(i.getPath()).getName()).toList());
        // The TV is seen fetching the first page from its pages folder, which shows the cast
        // reached the TV.
        assertTrue(host.await(5000, () -> tv.fetched().keySet().stream().anyMatch(u -> u.endsWith("/report_pdf/report-1.jpg"))));
        host.front().finish();
        host.pump(300);
        assertTrue(host.front() instanceof MediaActivity);
        assertFalse(host.texts().contains(WAIT));
        assertEquals(List.of("report.pdf"), listed());
        // The stored row's extension is taken from the picked file name.
        assertEquals("pdf", store(dao -> dao.findByName("report.pdf")).getExtension());
        assertTrue(new File(folder(), "report_pdf/report-2.jpg").length() > 0);
    }

    @Test
    public void theListShowsSavedDocumentsWithTheirTimeAndSortsByNameAndType() throws Exception {
        saved("beta.txt", 5);
        saved("alpha.pdf", 120);
        saved("gamma.docx", 1);
        openDocuments(false);
        assertTrue(host.texts().containsAll(List.of("5 minutes ago", "2 hours ago", "1 minute ago")));
        // Each row is the sort option tapped and the expected top-to-bottom names; both Date
        // options order by extension here, docx, pdf, txt ascending for the first and the reverse
        // for the second.
        String[][] sorts = {{"Name", "alpha.pdf", "beta.txt", "gamma.docx"},
                {"Date, oldest first", "gamma.docx", "alpha.pdf", "beta.txt"},
                {"Date, newest first", "beta.txt", "alpha.pdf", "gamma.docx"}};
        for (String[] sort : sorts) {
            host.view("sortButton").performClick();
            host.pump(100);
            host.tap(sort[0]);
            host.pump(300);
            assertEquals(List.of(sort[1], sort[2], sort[3]), listed());
        }
        // The last sort choice is kept in AppPrefs.
        assertEquals(3, new AppPrefs(host.app).getDocumentSortingType());
    }

    @Test
    public void aSavedDocumentOpensItsPagesOnTheTv() throws Exception {
        saved("report.pdf", 3);
        openDocuments(true);
        host.tap("report.pdf");
        assertTrue(host.await(5000, () -> host.front() instanceof ImagePlayerActivity));
        // The player list must be in page order even though saved() created page 2 first.
        assertEquals(List.of("report-1.jpg", "report-2.jpg"), GlobalState.itemList.stream().map(i -> new File(i.getPath()).getName()).toList());
        assertTrue(host.await(5000, () -> tv.fetched().keySet().stream().anyMatch(u -> u.endsWith("/report_pdf/report-1.jpg"))));
    }

    @Test
    public void aSavedDocumentWithNoTvAsksForOneAndWithoutWifiForWifi() throws Exception {
        saved("report.pdf", 3);
        openDocuments(false);
        host.tap("report.pdf");
        host.pump(300);
        // Without a connected TV, tapping a document shows the connection issue message instead of
        // opening pages.
        assertTrue(host.texts().contains(host.app.getString(R.string.str_device_connection_issue_msg)));
        host.tap("Cancel");
        // With Wi-Fi off the same tap shows the Wi-Fi message, and the player must not open in
        // either case.
        AppHost.wifi(false);
        host.tap("report.pdf");
        host.pump(300);
        assertTrue(host.texts().contains(host.app.getString(R.string.wifi_off_msg)));
        assertFalse(host.front() instanceof ImagePlayerActivity);
    }

    @Test
    public void removeAsksThenYesDeletesTheRowAndFilesAndTheLastLeavesTheEmptyView() throws Exception {
        saved("alpha.pdf", 2);
        saved("beta.pdf", 1);
        openDocuments(false);
        // Remove is tapped on the first row the screen shows; No must leave both rows.
        host.tap("Remove");
        host.pump(100);
        host.tap("No");
        host.pump(300);
        assertEquals(2, listed().size());
        // Names are read after No so the test knows which document the next removal deletes,
        // whatever the list order.
        String first = listed().get(0), second = listed().get(1);
        host.tap("Remove");
        host.pump(100);
        host.tap("Yes");
        host.pump(500);
        assertEquals(List.of(second), listed());
        assertNull(store(dao -> dao.findByName(first)));
        // Yes deletes the row, the document copy and its pages folder, while the other document's
        // folder stays.
        assertFalse(new File(folder(), first).exists() || new File(folder(), first.replace(".", "_")).exists());
        assertTrue(new File(folder(), second.replace(".", "_")).exists());
        host.tap("Remove");
        host.pump(100);
        host.tap("Yes");
        host.pump(500);
        assertTrue(store(MediaDao::getAllDocuments).isEmpty());
        // Removing the last document empties the table and brings back the empty view.
        assertTrue(host.texts().contains(EMPTY));
    }

    /** The progress dialog the pick showed has closed. */
    private void assertProgressClosed() {
        assertTrue(host.await(10000, () -> !host.texts().contains(WAIT)));
        // The newest dialog must contain the my_template view, so it was shown with its ad
        // template.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.my_template));
    }

    @Test
    public void aConversionThatFailsClosesTheProgressDialog() throws Exception {
        openDocuments(false);
        File notes = new File(host.app.getCacheDir(), "notes.txt");
        // A text file that is not a PDF; its conversion request must still be sent and the dialog
        // must close.
        Files.writeString(notes.toPath(), "not a PDF");
        host.tap("Pick a document");
        host.pick(notes);
        assertProgressClosed();
        assertTrue(converter.requests.stream().anyMatch(r -> r.endsWith("action=pdfToImages")));
        converter.status = "failed"; // the server gives up on the job: polling ends
        host.tap("Pick a document");
        host.pick(AppHost.pdf(new File(host.app.getCacheDir(), "failed.pdf"), 1));
        assertProgressClosed();
        // With the status cleared and the server stopped, the third pick cannot reach the
        // converter; the dialog must still close and no player may open.
        converter.status = null;
        converter.stop();
        host.tap("Pick a document");
        host.pick(AppHost.pdf(new File(host.app.getCacheDir(), "report.pdf"), 1));
        assertProgressClosed();
        assertFalse(host.front() instanceof ImagePlayerActivity);
    }
}
