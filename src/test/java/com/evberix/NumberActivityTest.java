/*
 * Robolectric tests that drive NumberActivity against games stored through GameTicketViewModel,
 * reading results back from both the screen and the saved JSON. Each test builds a game with
 * newGame, opens the board with open, clicks the call button, and then uses finishCall. finishCall
 * advances the main looper past the two-second delay and polls until the stored startIndex and a
 * rebuilt grid adapter both show the call. The @Before hook clears the static database and
 * FileProvider state, so every test starts from an empty store. waitFor pairs looper idling with
 * real sleeps, so work not queued on the main looper can also finish before a condition is
 * checked.
 */
package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.db.GameOffline;
import com.evberix.db.MyDatabase;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketNumberDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Calling numbers, sharing the board and the tickets drawer (NumberActivity). */
@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {
    /**
     * Cell colours as the board draws them: the latest call is RED, earlier calls are BLUE and
     * uncalled numbers are WHITE, as the check in the shuffle test spells out.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    private GameTicketViewModel vm;

    @Before
    public void freshDatabase() throws Exception {
        // MyDatabase and FileProvider keep static state (the database, the resolved files dir)
        // that would outlive the app of the previous test.
        Field instance = MyDatabase.class.getDeclaredField("INSTANCE");
        // The field is private, so it must be made accessible before it can be nulled; the next
        // getInstance call then builds a database for this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        // sCache is a private static map inside androidx FileProvider; clearing it makes the next
        // share resolve its paths against the current application.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        vm = new GameTicketViewModel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nextShowsNumberThenMarksBoardSavesAndMarksTickets() {
        // Without a game_id extra the activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(NumberActivity.class).setup().get().isFinishing());
        newGame(11, 1, "Alice", "Bob");
        NumberActivity a = open(11);
        // One cell for each of the numbers 1 to 90.
        assertEquals(90, grid(a).getAdapter().getCount());
        // Concatenating both info lines checks that each is empty before any call.
        assertEquals("", text(a, R.id.info_txt_1) + text(a, R.id.info_txt));
        // numArr is the stored shuffle, and the first call must draw its entry at index 0.
        int first = stored(11).numberGridData.numArr.get(0);

        // The number shows as soon as next is clicked, but its cell stays WHITE until the delay
        // passes.
        a.findViewById(R.id.next).performClick();
        assertEquals("" + first, text(a, R.id.number_text));
        assertEquals(WHITE, color(a, first));
        // Index 0 because startIndex holds the index of the latest call, not a count of calls.
        finishCall(a, 11, 0);
        assertEquals(RED, color(a, first));
        assertEquals("", text(a, R.id.number_text));
        assertMarked(stored(11), List.of(first));

        // A freshly opened screen rebuilds the mark and the info line from the database alone.
        NumberActivity again = open(11);
        assertEquals(RED, color(again, first));
        assertEquals("" + first, text(again, R.id.info_txt_1));
    }

    @Test
    public void shareBoardSendsPngWithStartTextThenLastNumber() {
        newGame(12, 1, "Alice");
        NumberActivity a = open(12);
        a.findViewById(R.id.share_screenshot).performClick();
        Intent send = sharedImage(a);
        // Before any number is called, the share text opens with the start-of-game wording.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Start Of The Game"));

        a.findViewById(R.id.next).performClick();
        finishCall(a, 12, 0);
        a.findViewById(R.id.share_screenshot).performClick();
        int last = stored(12).numberGridData.numArr.get(0);
        // After one call, the text names that call, starting with a leading space.
        assertEquals(" " + last + " is the Last Number called.",
                sharedImage(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerListsSearchesSharesAndInvalidatesTickets() {
        // Two of the three names start with "al" in lower case, which the search below relies on.
        newGame(13, 1, "Alice", "Albert", "Bob");
        NumberActivity a = open(13);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.view_ticket_result).performClick();
        // The drawer only slides while it is drawn, so the test draws frames as the clock moves
        // before checking that it is open.
        settle(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView list = a.findViewById(R.id.ticket_list);
        LinearLayout panel = a.findViewById(R.id.player_ticket_container);
        // One ticket each gives three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        search(a, "al");
        // Matching on the start of the name ignores case and keeps two tickets, and the side panel
        // holds one child for each listed ticket.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, panel.getChildCount());
        // The share button appears once the filter narrows the list, and sharedImage checks the
        // PNG it sends.
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_btn).getVisibility());
        a.findViewById(R.id.share_btn).performClick();
        sharedImage(a);

        // The view with id 1 in the second row opens a confirmation dialog, and its positive
        // button invalidates that row's ticket.
        list.getChildAt(1).findViewById(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is asynchronous, so the test polls the stored game until that ticket's isValid
        // turns false.
        waitFor(() -> !stored(13).allPlayerHash.get("Albert").ticket_list.get(0).isValid);
        // The panel entry for the invalidated ticket is dimmed to alpha 0.2.
        waitFor(() -> panel.getChildCount() > 1 && panel.getChildAt(1).getAlpha() == 0.2f);
        // The other player with the same name start keeps a valid ticket.
        assertTrue(stored(13).allPlayerHash.get("Alice").ticket_list.get(0).isValid);

        a.findViewById(R.id.back_btn).performClick();
        settle(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void callsFollowShuffleInfoLineShowsLastFiveAndBoardReturns() {
        newGame(14, 2, "Alice", "Bob");
        NumberActivity a = open(14);
        List<Integer> called = new ArrayList<>();
        // Seven calls, where call i+1 leaves startIndex at i.
        for (int i = 0; i < 7; i++) {
            a.findViewById(R.id.next).performClick();
            called.add(Integer.parseInt(text(a, R.id.number_text)));
            finishCall(a, 14, i);
        }
        GameOfflineDTO game = stored(14);
        // Calls follow the stored shuffle in order: the first seven entries of numArr.
        assertEquals(game.numberGridData.numArr.subList(0, 7), called);
        assertMarked(game, called);
        // The same checks run on the live screen and on a newly opened one, to prove the state
        // survives the database round trip.
        for (NumberActivity screen : new NumberActivity[] {a, open(14)}) {
            // With calls c0 to c6, info_txt_1 shows c6, and info_txt lists c5, c4, c3 and c2
            // newest first, then the total of 7.
            assertEquals("" + called.get(6), text(screen, R.id.info_txt_1));
            assertEquals(" <-- " + called.get(5) + " <-- " + called.get(4) + " <-- " + called.get(3)
                    + " <-- " + called.get(2) + "   Total: 7", text(screen, R.id.info_txt));
            for (int n = 1; n <= 90; n++) {
                // Only the latest call is RED; any other called number is BLUE.
                int expected = n == called.get(6) ? RED : called.contains(n) ? BLUE : WHITE;
                assertEquals("cell " + n, expected, color(screen, n));
            }
        }
    }

    @Test
    public void nothingIsDrawnAfterTheNinetiethCall() {
        GameOffline record = newGame(15, 1, "Alice");
        GameOfflineDTO game = stored(15);
        // Setting startIndex to 88 leaves the game at 89 calls, since the total is startIndex + 1.
        game.numberGridData.startIndex = 88;
        vm.saveOfflineGame(record, game);
        // saveOfflineGame is asynchronous, so the test waits for the stored value before opening.
        waitFor(() -> stored(15).numberGridData.startIndex == 88);
        NumberActivity a = open(15);
        assertTrue(text(a, R.id.info_txt).endsWith("Total: 89"));

        a.findViewById(R.id.next).performClick();
        // The ninetieth call draws numArr[89], the last entry of the shuffle.
        assertEquals("" + game.numberGridData.numArr.get(89), text(a, R.id.number_text));
        finishCall(a, 15, 89);
        for (int n = 1; n <= 90; n++) {
            // After that call every cell's item is marked.
            assertTrue(((NumberAdapter) grid(a).getAdapter()).getItem(n - 1).marked);
        }

        // A further click shows no number.
        a.findViewById(R.id.next).performClick();
        assertEquals("", text(a, R.id.number_text));
        // Even after three seconds, more than the usual delay, nothing is saved: startIndex stays
        // at 89 and the total stays at 90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(89, stored(15).numberGridData.startIndex);
        assertTrue(text(a, R.id.info_txt).endsWith("Total: 90"));
    }

    @Test
    public void searchMatchesTicketNumbersAndNameStartsCommaSeparated() {
        // ticketsEach 7 raises the default count six times.
        newGame(16, 7, "Alice", "Bob"); // Alice holds tickets 1 to 7, Bob 8 to 14
        NumberActivity a = open(16);
        RecyclerView list = a.findViewById(R.id.ticket_list);
        View share = a.findViewById(R.id.share_btn);
        assertEquals(14, list.getAdapter().getItemCount());
        // Share stays hidden while every ticket is listed.
        assertEquals(View.GONE, share.getVisibility());

        // "1" returns one ticket, not tickets 10 to 14 as well, so a number term must match the
        // whole ticket number.
        search(a, "1");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, share.getVisibility());
        // Ticket 9 falls in the second player's range, 8 to 14.
        search(a, "9");
        assertEquals("Bob", ticketAt(list, 0).gamePlayerName);
        // Name matching ignores case: "BO" lists all seven of that player's tickets.
        search(a, "BO");
        assertEquals(7, list.getAdapter().getItemCount());
        // Comma-separated terms are joined and spaces are trimmed, so ticket 3 plus seven name
        // matches gives 8 tickets, and the panel mirrors the list with 8 children.
        search(a, "3, bo");
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(8, ((LinearLayout) a.findViewById(R.id.player_ticket_container)).getChildCount());
        // "ob" occurs inside a name but not at its start, so nothing matches, and share hides when
        // the list is empty.
        search(a, "ob");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, share.getVisibility());
        // Two name terms together cover all 14 tickets, and share hides just as it does for the
        // unfiltered list.
        search(a, "al,bo");
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(View.GONE, share.getVisibility());
        search(a, "");
        assertEquals(14, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Creates and stores a game the way the host screen does: open, players, generate. */
    private GameOffline newGame(int id, int ticketsEach, String... players) {
        GameOffline record = new GameOffline(id);
        record.name = "Party";
        vm.openGame(record, id, "Party");
        // The loop starts at 1 because a game begins with one ticket per player, so n tickets need
        // n - 1 increments.
        for (int i = 1; i < ticketsEach; i++) {
            vm.changeDefaultTicketCount(record, true);
        }
        for (String player : players) {
            vm.addPlayer(record, player);
        }
        vm.regenerateTickets(record);
        // Regeneration is saved asynchronously; the wait ends only when the row exists and is
        // locked.
        waitFor(() -> stored(id) != null && stored(id).is_locked);
        return record;
    }

    private static NumberActivity open(int id) {
        NumberActivity a = Robolectric.buildActivity(NumberActivity.class,
                new Intent().putExtra("game_id", id).putExtra("game_name", "Party")).setup().get();
        // The board's adapter is set after setup returns, so the test waits for it before reading
        // any cells.
        waitFor(() -> grid(a).getAdapter() != null);
        return a;
    }

    /** Lets the 2 s delay pass, then waits for the save and the screen rebuilt from it. */
    private static void finishCall(NumberActivity a, int id, int index) {
        // Captured so the wait below can tell that the grid received a new adapter, meaning the
        // screen was rebuilt from the save.
        Object before = grid(a).getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both conditions are needed: the database can hold the save before the board has been
        // rebuilt.
        waitFor(() -> stored(id).numberGridData.startIndex == index && grid(a).getAdapter() != before);
    }

    private static GameOfflineDTO stored(int id) {
        Cursor c = MyDatabase.getInstance(RuntimeEnvironment.getApplication())
                .query("SELECT data FROM game_offline WHERE game_id = ?", new Object[] {id});
        try {
            // Reads the raw JSON straight from the table and returns null when there is no row
            // yet, which the wait in newGame relies on.
            return c.moveToFirst() ? JsonHelper.getInstance().fromJson(c.getString(0), GameOfflineDTO.class) : null;
        } finally {
            c.close();
        }
    }

    /** Every ticket box holding a called number is selected, and no other box is. */
    private static void assertMarked(GameOfflineDTO game, List<Integer> called) {
        for (PlayerTicketDTO player : game.allPlayerHash.values()) {
            for (TicketTamGenDTO ticket : player.ticket_list) {
                for (TicketNumberDTO box : ticket.boxArr) {
                    // Every box's ticketNumber must parse as an int; the failure message names the
                    // box.
                    assertEquals(box.ticketNumber, called.contains(Integer.parseInt(box.ticketNumber)), box.isSelected);
                }
            }
        }
    }

    private static Intent sharedImage(NumberActivity a) {
        // Each call consumes one started activity, so every share needs its own call.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evberix.imagePicker.provider", stream.getAuthority());
        // The chooser check alone would not prove that the image was written, so the file's size
        // is checked as well.
        assertTrue(new File(a.getFilesDir(), "images/temp.png").length() > 0);
        return send;
    }

    private static GridView grid(NumberActivity a) {
        return a.findViewById(R.id.number_grid);
    }

    /** Background colour of number n's cell as the board's adapter draws it. */
    private static int color(NumberActivity a, int n) {
        // A null convertView makes the adapter build a fresh cell for position n - 1, so the
        // colour comes from the current data.
        View cell = grid(a).getAdapter().getView(n - 1, null, grid(a));
        NumberBox box = cell.findViewById(R.id.number_box);
        // The cell background is read as a ColorDrawable.
        return ((ColorDrawable) box.numberText.getBackground()).getColor();
    }

    private static String text(NumberActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void search(NumberActivity a, String term) {
        ((EditText) a.findViewById(R.id.search_txt)).setText(term);
        // Idling lets the text change listener run the filter before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TicketTamGenDTO ticketAt(RecyclerView list, int position) {
        // tickets holds the currently filtered list, in display order.
        return ((com.evberix.adapter.TambolaTicketAdapter) list.getAdapter()).tickets.get(position);
    }

    /** The drawer slides only while drawn, so the window is drawn as the clock moves on. */
    private static void settle(NumberActivity a) {
        // Forty steps of 25 ms move the clock one second, drawing the window onto a 4x4 bitmap
        // after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, so an unmet condition fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks posted to the main looper, and the sleep gives time to
            // work outside the looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
