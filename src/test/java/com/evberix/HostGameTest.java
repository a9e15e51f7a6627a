/*
 * Drives the host's screens (game history, one game's players, ticket generation, sharing and
 * reset) under Robolectric against a real Room database, checking both the views and the stored
 * JSON rows. Before each test the static MyDatabase instance and FileProvider's folder cache are
 * reset, so nothing from an earlier test's folder is reused. After each test every started screen
 * is torn down, pending AsyncTask writes are drained and the remote config is fetched again.
 * Helpers seed rows on a separate thread and read them back raw, and waitFor polls the main looper
 * because loads and writes finish asynchronously.
 */
package com.evberix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.db.GameOffline;
import com.evberix.db.MyDatabase;
import com.evberix.db.viewmodel.TicketRepository;
import com.evberix.offline.GameOfflineListActivity;
import com.evberix.offline.PlayerMerger;
import com.evberix.pojo.fbranding.Plan;
import com.evberix.pojo.fclaim.FConfig;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketTamGenDTO;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part (game history to old-format games), run through the screens on Room. */
@RunWith(RobolectricTestRunner.class)
public class HostGameTest {

    @Before
    public void freshDatabase() throws Exception {
        // MyDatabase keeps a static instance; open a new one in this test's folder now, as the
        // view models' factory keeps the first test's app (and with it that test's folder).
        Field f = MyDatabase.class.getDeclaredField("INSTANCE");
        // The private field must be made accessible before it can be read or cleared.
        f.setAccessible(true);
        // The old instance is closed before being dropped, so its connection to the earlier test's
        // folder does not linger.
        if (f.get(null) != null) ((MyDatabase) f.get(null)).close();
        f.set(null, null);
        // db() then creates the singleton again from this test's application.
        db();
        // FileProvider caches each authority's folders, which differ from test to test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Controllers of every screen opened through start, kept so closeScreens can run each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // Screens, their pending writes and a changed config end with the test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Destroying screens may hand over final writes, and those must finish before the next
        // test resets the database.
        drainWrites();
        RemoteConfig.getInstance().fetchConfig();
        // Idling lets the work posted by the fetch run before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the screen and waits for the AsyncTask writes handed over so far. */
    static void drainWrites() throws InterruptedException {
        // Idling first lets the screen hand its pending tasks to the executor.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so this marker
        // can only count down after every earlier write has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // If the writes take longer than 10 seconds, the test fails here instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity to resumed before it is recorded for teardown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 500 polls with 10 ms sleeps, so about 5 seconds plus idle time; each poll idles
        // the main looper first so posted results land before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out");
    }

    static MyDatabase db() {
        return MyDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The stored row's desc and data, or null. */
    static String[] row(int id) {
        // Queries the table directly, bypassing DAO mapping, so tests see exactly what was stored;
        // desc is backquoted because DESC is an SQL keyword.
        try (Cursor c = db().getOpenHelper().getReadableDatabase()
                .query("SELECT `desc`, data FROM game_offline WHERE game_id = ?", new Object[]{id})) {
            // Returns null when no row has that id, which the delete tests wait for.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    static GameOfflineDTO dto(int id) {
        // Parses the stored data column; if no row exists, row returns null and the index throws.
        return JsonHelper.getInstance().fromJson(row(id)[1], GameOfflineDTO.class);
    }

    static PlayerTicketDTO player(int id, String name) {
        // The delete tests use a null result here to detect that a player's entry is gone.
        return dto(id).getAllPlayerHashList().get(name);
    }

    static void seed(int id, String desc, String data, int players) throws Exception {
        GameOffline g = new GameOffline(id);
        g.name = "Friday";
        g.desc = desc;
        g.data = data;
        g.numPlayer = players;
        // Kept apart from the player count so the history test can show that the stored value is
        // displayed unchanged.
        g.numTicket = 3; // a stored count, shown as it is by the history
        // The insert runs on its own thread and is joined, so it happens off the test's thread yet
        // is complete before seed returns.
        Thread t = new Thread(() -> db().gameOfflineDao().insertAll(g));
        t.start();
        t.join();
    }

    static void seed(int id, GameOfflineDTO d) throws Exception {
        // version_14 marks the current format in desc, and the stored player count is the map's
        // size.
        seed(id, "version_14", JsonHelper.getInstance().toJson(d), d.allPlayerHash.size());
    }

    /** A game holding the given players, each with the given count. */
    static GameOfflineDTO game(boolean locked, Object... namesAndCounts) {
        GameOfflineDTO d = new GameOfflineDTO();
        d.is_locked = locked;
        // Arguments alternate between a name and an Integer count: game(false, "ann", 2, "bob", 1)
        // gives ann 2 and bob 1. Players are keyed by name, so a repeated name replaces the
        // earlier entry.
        for (int i = 0; i < namesAndCounts.length; i += 2) {
            PlayerTicketDTO p = new PlayerTicketDTO((String) namesAndCounts[i]);
            p.num_ticket = (Integer) namesAndCounts[i + 1];
            d.allPlayerHash.put(p.name, p);
        }
        return d;
    }

    TambolaMainActivity open(int id) {
        // The game_id extra opens the stored row; without it, as newGameIsStoredAndShown shows, a
        // new game is created.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TambolaMainActivity.class)
                .putExtra("game_id", id).putExtra("game_name", "Friday");
        TambolaMainActivity a = start(TambolaMainActivity.class, i);
        // The header shows the name upper-cased, so "FRIDAY" appearing means the stored game has
        // loaded.
        waitFor(() -> text(a, R.id.game_txt).equals("FRIDAY"));
        return a;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(Dialog d, int id) {
        click(d.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test here.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A visible view by its content description (rows reuse their views' ids for positions). */
    static void tap(View root, int description) {
        ArrayList<View> out = new ArrayList<>();
        // The first view whose content description matches is clicked; with no match, get(0)
        // throws and the test fails.
        root.findViewsWithText(out, root.getResources().getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(out.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(TambolaMainActivity a, int pos) {
        RecyclerView list = a.findViewById(R.id.player_ticket_group_list);
        // Waits until the row at that position is bound, since the list lays out asynchronously.
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Presses OK on the newest dialog, which must be an AlertDialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types a player's name (and count) in the add-player dialog and presses create. */
    static void addPlayer(TambolaMainActivity a, String name, String count) {
        click(a, R.id.create_ticket);
        ((EditText) a.dialog.findViewById(R.id.player_name_txt)).setText(name);
        // A null count leaves the count field as it is.
        if (count != null) ((EditText) a.dialog.findViewById(R.id.num_txt)).setText(count);
        click(a.dialog, R.id.create);
    }

    static String dialogError(TambolaMainActivity a) {
        TextView e = a.dialog.findViewById(R.id.error_txt);
        // Returns an empty string when the error view is not visible, so assertions can compare
        // against "".
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : "";
    }

    /** Five numbers a row, each in its column's decade (90 in the last). */
    static void assertValidTicket(TicketTamGenDTO t) {
        // Ticket boxes are stored row by row, 9 to a row, so row r column c is at r * 9 + c; -1
        // marks a blank box.
        for (int r = 0; r < 3; r++) {
            int inRow = 0;
            for (int c = 0; c < 9; c++) {
                int n = Integer.parseInt(t.boxArr.get(r * 9 + c).ticketNumber);
                if (n == -1) continue;
                inRow++;
                // The column is the number's tens digit, capped at 8: 7 sits in column 0, 47 in
                // column 4, and both 85 and 90 in column 8.
                assertEquals(c, Math.min(n / 10, 8));
            }
            assertEquals(5, inRow);
        }
    }

    /** Generates every player's tickets through the screen (confirm) and waits for the locked game. */
    static void generate(TambolaMainActivity a, int id) {
        // Generation asks for confirmation; the button turns GONE when it is done, and the stored
        // game must then be locked.
        click(a, R.id.generate_Tickets);
        confirm();
        waitFor(() -> a.findViewById(R.id.generate_Tickets).getVisibility() == View.GONE);
        assertTrue(dto(id).is_locked);
    }

    // History lists saved games; a tap opens one; Host New Game opens a named new game.
    @Test
    public void gameHistoryListsGamesAndOpensThem() throws Exception {
        // Two players but a stored ticket count of 3, so the list must show 2 players and 3
        // tickets.
        seed(11, game(false, "ann", 2, "bob", 1));
        GameOfflineListActivity list = start(GameOfflineListActivity.class, null);
        RecyclerView games = list.findViewById(R.id.game_list);
        waitFor(() -> games.getChildCount() == 1);
        View item = games.getChildAt(0);
        assertEquals("FRIDAY", text(item, R.id.header_txt));
        assertEquals("2", text(item, R.id.num_players_value));
        assertEquals("3", text(item, R.id.num_tickets_value));
        // With no target package in the config the promo row stays GONE, unlike in
        // hostNewGameRefusalsAndPromoRow.
        assertEquals(View.GONE, list.findViewById(R.id.sgn).getVisibility());

        item.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TambolaMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("game_id", -1));

        click(list, R.id.host_new_game);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.game_name_txt)).setText("Sunday");
        click(d, R.id.create);
        opened = shadowOf(list).getNextStartedActivity();
        assertEquals("Sunday", opened.getStringExtra("game_name"));
        // A new game's intent carries only the name, so TambolaMainActivity creates a row for it.
        assertFalse(opened.hasExtra("game_id"));
    }

    // Delete a saved game through its icon and OK.
    @Test
    public void deleteGameRemovesItFromDatabaseAndList() throws Exception {
        seed(12, game(false));
        GameOfflineListActivity list = start(GameOfflineListActivity.class, null);
        RecyclerView games = list.findViewById(R.id.game_list);
        waitFor(() -> games.getChildCount() == 1);
        // The delete icon is found by its content description, then confirmed with OK.
        tap(games.getChildAt(0), R.string.cd_delete);
        confirm();
        // Both the stored row and the list item must disappear.
        waitFor(() -> row(12) == null && games.getChildCount() == 0);

        // The repository's own delete removes a stored game too.
        seed(13, game(false));
        // A GameOffline holding only the id is enough for the repository to delete the stored row.
        new TicketRepository(RuntimeEnvironment.getApplication()).delete(new GameOffline(13));
        waitFor(() -> row(13) == null);
    }

    // A new game is stored under a random id and shown.
    @Test
    public void newGameIsStoredAndShown() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TambolaMainActivity.class).putExtra("game_name", "Sunday");
        TambolaMainActivity a = start(TambolaMainActivity.class, i);
        waitFor(() -> text(a, R.id.game_txt).equals("SUNDAY"));
        try (Cursor c = db().getOpenHelper().getReadableDatabase().query("SELECT game_id, name FROM game_offline")) {
            // Exactly one row must exist, with an id above 0.
            assertTrue(c.getCount() == 1 && c.moveToFirst() && c.getInt(0) > 0);
            assertEquals("Sunday", c.getString(1));
        }
        assertEquals("0", text(a, R.id.num_player_txt));
        assertEquals("0", text(a, R.id.num_ticket_txt));
    }

    // A good name is added with the default count.
    @Test
    public void addPlayerTakesDefaultCount() throws Exception {
        seed(13, game(false));
        TambolaMainActivity a = open(13);
        click(a, R.id.plus_btn);
        // The plus button raises the default ticket count shown beside it to 2.
        waitFor(() -> text(a, R.id.plus_minus_txt).equals("2"));
        // The name is stored trimmed, with its inner run of spaces reduced to one: "  Ann  Lee "
        // becomes "Ann Lee".
        addPlayer(a, "  Ann  Lee ", null);
        waitFor(() -> player(13, "Ann Lee") != null);
        // A player added without a count takes the current default of 2.
        assertEquals(2, player(13, "Ann Lee").num_ticket);
        waitFor(() -> text(a, R.id.num_player_txt).equals("1"));
        // Rows are numbered from 1 in their header.
        assertEquals("1. Ann Lee", text(row(a, 0), R.id.header_txt));
    }

    // Default count for every player; one player's edit and save; delete an unlocked player,
    // then the locked delete prompt names the tapped player.
    @Test
    public void ticketCountsAndPlayerDelete() throws Exception {
        seed(14, game(false, "ann", 1, "bob", 1, "cy", 1));
        TambolaMainActivity a = open(14);
        click(a, R.id.plus_btn);
        // Raising the default also changes every existing player's count from 1 to 2.
        waitFor(() -> player(14, "bob").num_ticket == 2 && player(14, "ann").num_ticket == 2);
        waitFor(() -> text(a, R.id.plus_minus_txt).equals("2"));

        tap(row(a, 0), R.string.cd_edit);
        tap(row(a, 0), R.string.cd_plus);
        // Edit, plus and save on ann's row take her count from 2 to 3 and store it.
        tap(row(a, 0), R.string.cd_save);
        waitFor(() -> text(row(a, 0), R.id.num_tickets).equals("3"));
        assertEquals(3, player(14, "ann").num_ticket);

        tap(row(a, 1), R.string.cd_edit);
        tap(row(a, 1), R.string.cd_minus);
        tap(row(a, 1), R.string.cd_minus);
        // bob goes from 2 to 0 with two minus taps; because the game is still unlocked, deleting
        // him removes his entry from the stored map.
        tap(row(a, 1), R.string.cd_delete);
        confirm();
        waitFor(() -> player(14, "bob") == null);
        waitFor(() -> text(a, R.id.num_player_txt).equals("2"));

        generate(a, 14);
        // After bob's removal row 1 is cy, and once the game is locked the delete prompt names
        // that player.
        tap(row(a, 1), R.string.cd_delete);
        assertEquals("Do You Want to delete Ticket Of \ncy ?", dialogMessage());
    }

    // Generate for all players; numbering runs on; the game locks; a late player gets tickets at once.
    @Test
    public void generateTicketsLocksGameAndNumbersOn() throws Exception {
        seed(15, game(false, "ann", 2, "bob", 3));
        TambolaMainActivity a = open(15);
        generate(a, 15);
        GameOfflineDTO d = dto(15);
        // Ticket ids run on across players in the order checked: ann's two are 1 and 2, bob's
        // three are 3 to 5, which leaves next at 6.
        int next = 1;
        for (String name : new String[]{"ann", "bob"}) {
            for (TicketTamGenDTO t : d.getAllPlayerHashList().get(name).ticket_list) {
                assertEquals(next++, t.ticketId);
                assertValidTicket(t);
            }
        }
        assertEquals(6, next);

        // Once the game is locked, a player added later gets tickets at once, numbered on from the
        // last id: 6 and 7.
        addPlayer(a, "Cy", "2");
        waitFor(() -> player(15, "Cy") != null);
        ArrayList<TicketTamGenDTO> cy = player(15, "Cy").ticket_list;
        assertEquals(2, cy.size());
        assertEquals(6, cy.get(0).ticketId);
        assertEquals(7, cy.get(1).ticketId);
    }

    /** A game where ann holds two generated tickets (bob none), with ann's tickets open. */
    TambolaMainActivity annsTickets(int id) throws Exception {
        // bob has no tickets, so tapping his row later asks for generation first.
        seed(id, game(false, "ann", 2, "bob", 0));
        TambolaMainActivity a = open(id);
        generate(a, id);
        // Clicking ann's row opens her tickets, and the test waits until that container has been
        // laid out.
        assertTrue(row(a, 0).performClick());
        LinearLayout tickets = a.findViewById(R.id.player_ticket_container);
        waitFor(() -> tickets.getHeight() > 0);
        return a;
    }

    static Intent shared(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent is carried inside the chooser under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared image is a PNG under files/images, given through the FileProvider. */
    static void assertSharedImage(Intent send, String caption) throws Exception {
        assertEquals("image/*", send.getType());
        assertEquals(caption, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.evberix.imagePicker.provider/images/temp.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/temp.png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) { in.read(head); }
        // Bytes 1 to 3 of a PNG file's signature read "PNG", so the file written for sharing must
        // be a PNG.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    // A player's tickets are drawn; one with none is told to generate; a deleted ticket is dimmed.
    @Test
    public void openPlayerTicketsAndDeleteOne() throws Exception {
        TambolaMainActivity a = annsTickets(16);
        LinearLayout tickets = a.findViewById(R.id.player_ticket_container);
        assertEquals(2, tickets.getChildCount());
        TicketView first = tickets.getChildAt(0).findViewById(R.id.ticket_view);
        // The label is the upper-cased name, four digits, then the ticket's number padded to four
        // digits.
        assertTrue(text(first, R.id.ticket_id).matches("ANN - \\d{4} - 0001"));

        tap(tickets.getChildAt(1), R.string.cd_delete);
        confirm();
        // A deleted ticket stays in the list but is marked invalid; the other ticket stays valid.
        waitFor(() -> !player(16, "ann").ticket_list.get(1).isValid);
        assertTrue(player(16, "ann").ticket_list.get(0).isValid);
        // The deleted ticket's view is dimmed to alpha 0.2.
        assertEquals(0.2f, tickets.getChildAt(1).getAlpha(), 0.001);

        // Back closes the ticket panel, so the player list's rows can be clicked again.
        a.onBackPressed();
        assertTrue(row(a, 1).performClick());
        assertEquals("Please Click on Generate Tickets First.", dialogMessage());
    }

    // The ticket panel is shared as a PNG with its caption.
    @Test
    public void shareTicketsAsImage() throws Exception {
        TambolaMainActivity a = annsTickets(17);
        click(a, R.id.share_ticket_image);
        // The caption names the player upper-cased, with the count of 2 tickets.
        assertSharedImage(shared(a), "ANN, Please Find Your 2 Tickets");
    }

    // The QR of the player's ticket string is shown in the dialog and shared as an image.
    @Test
    public void shareTicketsAsQrCode() throws Exception {
        TambolaMainActivity a = annsTickets(18);
        click(a, R.id.share_ticket_qr);
        ImageView qr = a.dialog.findViewById(R.id.qr_img);
        // Waits until the QR bitmap is set and the view has been laid out.
        waitFor(() -> qr.getDrawable() != null && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null && qr.getWidth() > 0);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // The bitmap's pixels become a luminance source for zxing's QR reader, which must decode
        // back to the player's stored ticket_str.
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        // The bitmap is a bare code, so the reader is told so: zxing's finder-pattern search
        // misreads some valid codes.
        assertEquals(player(18, "ann").ticket_str, new QRCodeReader().decode(bin,
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        assertEquals("ANN, Scan Below QR Code \nTo Get 2 Tickets", text(a.dialog.getWindow().getDecorView(), R.id.scan_txt_1));

        click(a.dialog, R.id.share_qr);
        assertSharedImage(shared(a), "ANN, Please Scan Your 2 Tickets");
    }

    // The link is built from the config's deep link base, domain and package.
    @Test
    public void shareTicketsAsLink() throws Exception {
        TambolaMainActivity a = annsTickets(19);
        click(a, R.id.share_ticket_link);
        Intent send = shared(a);
        // The first line is the caption; the second is a URL whose link parameter must contain the
        // player's stored ticket_str.
        String[] text = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("ANN, Click Below To Get Your 2 Tickets", text[0]);
        Uri link = Uri.parse(text[1]);
        assertEquals("tambola.page.link", link.getHost());
        assertEquals("https://tambola.example/ticket?ticket_str=" + player(19, "ann").ticket_str, link.getQueryParameter("link"));
        assertEquals("com.evberix", link.getQueryParameter("apn"));
    }

    // Reset unlocks the game, clears the tickets and starts a new board.
    @Test
    public void resetGameClearsTickets() throws Exception {
        seed(20, game(false, "ann", 3));
        TambolaMainActivity a = open(20);
        generate(a, 20);
        click(a, R.id.reset_game);
        confirm();
        // Reset asks for confirmation; the generate button showing again means the game has been
        // unlocked.
        waitFor(() -> a.findViewById(R.id.generate_Tickets).getVisibility() == View.VISIBLE);
        GameOfflineDTO d = dto(20);
        assertFalse(d.is_locked);
        // -1 in startIndex means no number has been called on the new board.
        assertEquals(-1, d.numberGridData.startIndex);
        assertTrue(d.getAllPlayerHashList().get("ann").ticket_list.isEmpty());
        // ann's tickets are cleared and her count goes back from 3 to 1.
        assertEquals(1, d.getAllPlayerHashList().get("ann").num_ticket);
    }

    // Start opens NumberActivity for the game; once a number is called the button reads Resume.
    @Test
    public void startAndResumeGame() throws Exception {
        seed(21, game(true, "ann", 1));
        TambolaMainActivity a = open(21);
        // A locked game with startIndex untouched by the test shows Start.
        assertEquals("Start Game", text(a, R.id.start_game));
        click(a, R.id.start_game);
        Intent number = shadowOf(a).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), number.getComponent().getClassName());
        assertEquals(21, number.getIntExtra("game_id", -1));

        GameOfflineDTO d = game(true, "ann", 1);
        // With startIndex at 0 a number counts as called, so the button reads Resume.
        d.numberGridData.startIndex = 0;
        seed(22, d);
        assertEquals("Resume Game", text(open(22), R.id.start_game));
    }

    // A game in the older PlayerMerger format is converted on opening and saved as version_14.
    @Test
    public void oldFormatGameIsConverted() throws Exception {
        PlayerMerger old = new PlayerMerger();
        ArrayList<TicketRow> rows = new ArrayList<>();
        // One old-format ticket row for ann; after conversion its third box must hold "15".
        rows.add(new TicketRow("001115", "ann", "0042", 1));
        old.gameTickets.put("ann", rows);
        old.playerNames.put("ann", "ann");
        old.getPlayers();
        // The old current number of 4 must become startIndex 4, and the old sessionId the game_id.
        old.numberPool.currentNumber = 4;
        // The old desc and a player count of 1 are stored; opening the game rewrites desc to
        // version_14 once converted.
        seed(23, "Game Description:", JsonHelper.getInstance().toJson(old), 1);
        TambolaMainActivity a = open(23);
        waitFor(() -> "version_14".equals(row(23)[0]));
        GameOfflineDTO d = dto(23);
        assertEquals(old.sessionId, d.game_id);
        assertEquals(4, d.numberGridData.startIndex);
        TicketTamGenDTO t = d.getAllPlayerHashList().get("ann").ticket_list.get(0);
        assertEquals("15", t.boxArr.get(2).ticketNumber);
        assertEquals("ann", t.gamePlayerName);
        waitFor(() -> text(a, R.id.num_player_txt).equals("1"));
        // startIndex 4 means numbers have been called, so the button reads Resume.
        assertEquals("Resume Game", text(a, R.id.start_game));
    }

    /** Puts a config in place the way the app does once its document has loaded. */
    static void useConfig(FConfig config) {
        RemoteConfig.getInstance();
        // Idling lets whatever the first getInstance posted run before setConfig, so the config
        // set here is in place after that work.
        shadowOf(Looper.getMainLooper()).idle();
        RemoteConfig.getInstance().setConfig(config);
    }

    /**
     * The refusal text shown when the config's min_version is 2; with 1 the tests go on without
     * it.
     */
    static final String UNSUPPORTED = "This version 1 ,is not supported.Please update from Play Store";

    // Game history's refusals and the promo row: an app below min_version, a set target package, a blank name.
    @Test
    public void hostNewGameRefusalsAndPromoRow() {
        FConfig config = new FConfig();
        config.min_version = 2;
        config.target_package_id = "com.other.app";
        useConfig(config);
        GameOfflineListActivity list = start(GameOfflineListActivity.class, null);
        assertEquals(UNSUPPORTED, dialogMessage());
        // A set target_package_id shows the promo row, and play opens that package's Play Store
        // details page.
        assertEquals(View.VISIBLE, list.findViewById(R.id.sgn).getVisibility());
        click(list, R.id.play);
        assertEquals("https://play.google.com/store/apps/details?id=com.other.app",
                shadowOf(list).getNextStartedActivity().getDataString());

        click(list, R.id.host_new_game);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.game_name_txt)).setText("Sunday");
        click(d, R.id.create);
        assertEquals(UNSUPPORTED, dialogMessage());
        // A refused host attempt closes the name dialog and starts no screen.
        assertFalse(d.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Lowering min_version on the same FConfig handed to useConfig lifts the version refusal
        // for the next attempt.
        config.min_version = 1;
        click(list, R.id.host_new_game);
        ((EditText) d.findViewById(R.id.game_name_txt)).setText("  ");
        click(d, R.id.create);
        assertEquals(View.VISIBLE, d.findViewById(R.id.error_txt).getVisibility());
        assertTrue(d.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // Adding a player's refusals: blank, taken (any case) and '@' names; a locked game's missing or too large count.
    @Test
    public void addPlayerRefusals() throws Exception {
        seed(30, game(false, "Ann", 1));
        TambolaMainActivity a = open(30);
        addPlayer(a, "   ", null);
        assertEquals("Please Enter Player Name", dialogError(a));
        // Names are compared without case, so "aNN" is refused while "Ann" exists.
        addPlayer(a, "aNN", null);
        assertEquals("Please Name aNN Already Exist. Please Enter Different Name", dialogError(a));
        addPlayer(a, "a@b", null);
        assertEquals("@ Character not allowed in player Name. Please enter again", dialogError(a));
        // Every refusal leaves the add-player dialog open.
        assertTrue(a.dialog.isShowing());

        generate(a, 30);
        addPlayer(a, "Cy", null);
        // Once the game is locked a count is required.
        assertEquals("Please Enter Number Of Tickets", dialogError(a));
        ((EditText) a.dialog.findViewById(R.id.num_txt)).setText("13");
        // Typing 13 shows the limit message at once, before create is pressed; 12 is the most
        // allowed.
        assertEquals("Max. 12 Tickets can be generated at Once.\nYou can again generate more tickets for same player.", dialogError(a));
        click(a.dialog, R.id.create);
        assertEquals("Please Enter Number Of Tickets", dialogError(a));
        // None of the refused attempts stored a player, so only Ann remains.
        assertEquals(1, dto(30).getAllPlayerHashList().size());
    }

    // Ticket count limits: counts stay within 0..12; a locked player is kept as not active; a plan's max stops adding.
    @Test
    public void countLimitsLockedDeleteAndPlanMax() throws Exception {
        GameOfflineDTO d = game(false, "ann", 12);
        d.default_num_ticket = 12;
        seed(31, d);
        TambolaMainActivity a = open(31);
        click(a, R.id.plus_btn);
        // Plus at the limit of 12 must leave the stored default at 12; draining the writes makes
        // that check final.
        drainWrites();
        assertEquals(12, dto(31).default_num_ticket);
        click(a, R.id.minus_btn);
        waitFor(() -> text(a, R.id.plus_minus_txt).equals("11"));
        // Minus lowers the default to 11 and applies it to ann.
        assertEquals(11, player(31, "ann").num_ticket);
        seed(32, game(false, "bob", 0));
        TambolaMainActivity b = open(32);
        tap(row(b, 0), R.string.cd_edit);
        tap(row(b, 0), R.string.cd_minus);
        tap(row(b, 0), R.string.cd_plus);
        tap(row(b, 0), R.string.cd_save);
        // A count of 0 does not drop below 0 on minus, so plus then gives 1, which save stores.
        waitFor(() -> player(32, "bob").num_ticket == 1);

        d = game(true, "ann", 1, "bob", 1);
        d.plan = new Plan();
        d.plan.max = 2;
        seed(33, d);
        TambolaMainActivity c = open(33);
        // A plan max of 2 with two players already hides the add-player button.
        assertEquals(View.GONE, c.findViewById(R.id.create_ticket).getVisibility());
        tap(row(c, 1), R.string.cd_delete);
        confirm();
        // In a locked game delete only marks bob as deleted, which lowers the shown player count
        // to 1.
        waitFor(() -> player(33, "bob").is_deleted);
        waitFor(() -> text(c, R.id.num_player_txt).equals("1"));
        View bob = row(c, 1);
        // bob's row stays in the list, labelled not active and with its header struck through.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.not_active_txt).getVisibility());
        assertTrue((((TextView) bob.findViewById(R.id.header_txt)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    // Link and reset refusals: a link that cannot be built, a reset on an unsupported version.
    @Test
    public void failedLinkAndUnsupportedReset() throws Exception {
        TambolaMainActivity a = annsTickets(34);
        FConfig config = new FConfig();
        useConfig(config);
        click(a, R.id.share_ticket_link);
        // An empty FConfig cannot build the link, so an error dialog appears and nothing is
        // shared.
        assertEquals("There is some Error. Please Check Your Internet.", dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());

        config.min_version = 2;
        click(a, R.id.reset_game);
        assertEquals(UNSUPPORTED, dialogMessage());
        // A reset refused for the version leaves the game locked.
        assertTrue(dto(34).is_locked);
    }
}
