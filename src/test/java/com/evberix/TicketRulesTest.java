/*
 * Tests that generated tickets keep the ticket rules and survive the payload round trip.
 * checkRules holds the rules for a 3x9 grid: one decade per column with 90 in the last, numbers
 * rising down each column, five numbers per row with never three side by side, and fifteen
 * distinct numbers in all. checkTickets adds consecutive ticket ids and no repeated number inside
 * each pool of six tickets. The first test builds players through GameTicketViewModel, waits for
 * the saved game, and compares stored tickets with what TicketViewModel and the display parser
 * decode from a payload. The second test checks encodeTicket against the generator's columns, then
 * calls the private buildColumns many times through reflection.
 */
package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.evberix.db.GameOffline;
import com.evberix.db.MyDatabase;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;
import com.evberix.ui.TicketViewModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {

    @Before
    public void freshDatabase() throws Exception {
        // MyDatabase keeps its instance in a static field, which outlives each test's app.
        Field f = MyDatabase.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        // With the field cleared, the next database access builds a new instance for this test's
        // application.
        f.set(null, null);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between reads, so the wait
     * lasts about three seconds; null means "not ready yet", so a supplier can never answer null
     * as a real result.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Checks a 9x3 grid (grid[row][col], -1 blank) against the rules; answers its numbers. */
    private static Set<Integer> checkRules(int[][] grid) {
        // A number repeated inside one ticket leaves the set smaller than 15, which the final size
        // check catches.
        Set<Integer> all = new HashSet<>();
        for (int col = 0; col < 9; col++) {
            int inCol = 0, last = 0;
            for (int row = 0; row < 3; row++) {
                int v = grid[row][col];
                if (v == -1) continue;
                inCol++;
                // Column c must hold the decade c, with 90 joining the last column: 7 gives 0, 45
                // gives 4, and 90 gives 8 instead of 90/10 = 9.
                assertEquals("decade of " + v, col, v == 90 ? 8 : v / 10);
                // last starts at 0 and blanks are skipped, so numbers must rise from top to bottom
                // across gaps; 12, -1, 17 passes.
                assertTrue("ascending in column " + col, v > last);
                last = v;
                all.add(v);
            }
            // Each of the nine columns holds at least one number and at most three.
            assertTrue("column " + col + " holds " + inCol, inCol >= 1 && inCol <= 3);
        }
        for (int row = 0; row < 3; row++) {
            int filled = 0, run = 0;
            for (int col = 0; col < 9; col++) {
                // run counts the filled cells since the last blank, so it reaches 3 exactly when
                // three numbers sit side by side.
                run = grid[row][col] == -1 ? 0 : run + 1;
                filled += grid[row][col] == -1 ? 0 : 1;
                assertTrue("three side by side in row " + row + ": " + Arrays.toString(grid[row]), run < 3);
            }
            // Five numbers per row over three rows gives the fifteen numbers checked below.
            assertEquals("numbers in row " + row, 5, filled);
        }
        assertEquals(15, all.size());
        return all;
    }

    private static int[][] boxes(TicketTamGenDTO t) {
        assertEquals(27, t.boxArr.size());
        int[][] grid = new int[3][9];
        // Cells are stored row by row: cell 13 is row 13/9 = 1, column 13%9 = 4; a blank cell's
        // ticketNumber must parse to -1.
        for (int i = 0; i < 27; i++) grid[i / 9][i % 9] = Integer.parseInt(t.boxArr.get(i).ticketNumber);
        return grid;
    }

    /** Checks each ticket, its number from first on, and that each pool of six shares no number. */
    private static void checkTickets(List<TicketTamGenDTO> tickets, int count, int first) {
        assertEquals(count, tickets.size());
        Set<Integer> pool = new HashSet<>();
        for (int i = 0; i < count; i++) {
            // Tickets are grouped in pools of six by index: 0 to 5 form one pool and 6 to 11 the
            // next, so a player with 8 tickets has a second pool of two.
            if (i % 6 == 0) pool.clear();
            // Ids run on from first with no gap, across the whole list.
            assertEquals(first + i, tickets.get(i).ticketId);
            // Set.add returns false when the number is already in the pool, which fails the
            // assertion.
            for (int n : checkRules(boxes(tickets.get(i)))) assertTrue("pool repeats " + n, pool.add(n));
        }
    }

    @Test
    public void ticketsGeneratedForAGameKeepTheRulesAndParseBackFromTheirPayload() throws Exception {
        GameTicketViewModel vm = new GameTicketViewModel(RuntimeEnvironment.getApplication());
        LiveData<GameOffline> live = vm.loadGame(4711);
        // An empty observer keeps the LiveData active, so getValue follows the stored game as each
        // save lands.
        live.observeForever(g -> { });
        vm.openGame(null, 4711, "party");
        GameOffline game = await(live::getValue);
        vm.addPlayer(game, "ann");
        vm.addPlayer(game, "bob");
        // Ann goes to 8 tickets while bob keeps 1; with cy's 12, the game reaches 8 + 1 + 12 = 21.
        vm.setPlayerTicketCount(game, 0, 8);
        vm.regenerateTickets(game);
        vm.addPlayerWithTickets(game, "cy", 12);

        // Waits for the count of 21, not just any value, because the earlier steps each save an
        // intermediate state of the game.
        GameOffline saved = await(() -> live.getValue().numTicket == 21 ? live.getValue() : null);
        GameOfflineDTO dto = JsonHelper.getInstance().fromJson(saved.data, GameOfflineDTO.class);
        assertTrue(dto.is_locked);
        // Ids continue across players in the order they were added: ann 1 to 8, bob 9, cy 10 to
        // 21.
        checkTickets(dto.allPlayerHash.get("ann").ticket_list, 8, 1);
        checkTickets(dto.allPlayerHash.get("bob").ticket_list, 1, 9);
        checkTickets(dto.allPlayerHash.get("cy").ticket_list, 12, 10);

        String payload = dto.allPlayerHash.get("cy").ticket_str;
        // The payload begins with fixed fields joined by "@@", among them the player name, the
        // game id and cy's first ticket id, 10.
        assertTrue(payload, payload.startsWith("1@@0@@cy@@" + dto.game_id + "@@10@@"));
        List<TicketTamGenDTO> stored = dto.allPlayerHash.get("cy").ticket_list;
        // The joining side's parser and the host's display parser must both decode the same cells
        // as the stored tickets.
        ArrayList<TicketTamGenDTO> joined = new TicketViewModel(RuntimeEnvironment.getApplication()).parseTickets(payload);
        ArrayList<TicketRow> shown = vm.parseTicketsForDisplay(payload);
        checkTickets(joined, 12, 10);
        for (int i = 0; i < 12; i++) {
            assertEquals("cy", joined.get(i).gamePlayerName);
            assertTrue(Arrays.deepEquals(boxes(stored.get(i)), boxes(joined.get(i))));
            for (int b = 0; b < 27; b++) {
                assertEquals(stored.get(i).boxArr.get(b).ticketNumber, shown.get(i).cells.get(b).value);
            }
        }

        // Beyond twelve, each further six draws from a fresh pool: 6 + 6 + 2.
        String fourteen = TicketGenerator.getInstance().buildPayload(14, "dev", 7, 1);
        checkTickets(new TicketViewModel(RuntimeEnvironment.getApplication()).parseTickets(fourteen), 14, 1);
    }

    @Test
    public void encodedTicketsDecodeToTheGeneratorsGridAndRowsNeverRunThree() throws Exception {
        TicketGenerator gen = TicketGenerator.getInstance();
        // Each ticket comes back as nine column lists of three values, read as
        // ticket.get(col).get(row).
        ArrayList<ArrayList<ArrayList<Integer>>> made = gen.generateTickets(6);
        Set<Integer> all = new HashSet<>();
        for (ArrayList<ArrayList<Integer>> ticket : made) {
            // The grid is read back row by row from the encoded string, so the loop below confirms
            // that encoding turns columns into rows without moving any cell.
            int[][] grid = boxes(new TicketTamGenDTO(gen.encodeTicket(ticket), "p", "0001", 1));
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++) assertEquals((int) ticket.get(col).get(row), grid[row][col]);
            all.addAll(checkRules(grid));
        }
        // Six tickets of 15 numbers with no repeats use all 90 numbers: 6 × 15 = 90.
        assertEquals("six tickets use the whole pool", 90, all.size());

        // A set with its three-number column at column 2: row 0 comes from a random pick of
        // columns, which can miss the side-by-side rule; every accepted layout must keep it.
        Method build = TicketGenerator.class.getDeclaredMethod("buildColumns", ArrayList.class);
        build.setAccessible(true);
        // Column 2 gets 20, 21 and 22, all three of its cells.
        List<Integer> set = Arrays.asList(1, 2, 10, 20, 21, 22, 30, 40, 41, 50, 60, 61, 70, 80, 90);
        // The layout is random, so many runs are needed to hit the rare bad picks.
        for (int i = 0; i < 30000; i++) {
            ArrayList<ArrayList<Integer>> cols = (ArrayList<ArrayList<Integer>>) build.invoke(gen, new ArrayList<>(set));
            // A null answer is a layout the method refused; only the layouts it returns have to
            // keep the rules.
            if (cols == null) continue;
            int[][] grid = new int[3][9];
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++) grid[row][col] = cols.get(col).get(row);
            checkRules(grid);
        }
    }
}
