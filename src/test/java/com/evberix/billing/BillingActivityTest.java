/*
 * Tests the premium branding path: a game saved through GameTicketViewModel, the premium button on
 * TambolaMainActivity, and BillingActivity's styles, brand preview, price answers and buy button.
 * Billing runs against the BillingClient on the test classpath, where every purchase flow ends
 * cancelled unless a test records a purchase first. The MyDatabase and RemoteConfig singletons are
 * cleared before and after each test, so each test opens its own database and loads config again.
 * Helpers save the game and wait until it is stored, then start activities with its game_id and
 * wait for the game to load. Several tests point "firestore.dir" at an empty temporary folder and
 * put the old value back in finally.
 */
package com.evberix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.evberix.JsonHelper;
import com.evberix.R;
import com.evberix.RemoteConfig;
import com.evberix.TambolaMainActivity;
import com.evberix.db.GameOffline;
import com.evberix.db.MyDatabase;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.ui.GameTicketViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Premium branding, from a locked game's premium button to the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    /**
     * An empty root for the store, so that a test controls which config document exists, if any.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** MyDatabase and RemoteConfig keep static instances across tests of one JVM. */
    @Before @After
    public void resetSingletons() throws Exception {
        staticField(MyDatabase.class, "INSTANCE").set(null, null);
        staticField(RemoteConfig.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds, then idles once more and
     * asserts, so a condition met only by the last idle still passes and a timeout fails with a
     * message instead of hanging.
     */
    private static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }

    /** A game with one player of six tickets, saved as the host's screen saves it; locked once generated. */
    private static void seedGame(int id, boolean locked) {
        GameTicketViewModel vm = new GameTicketViewModel(RuntimeEnvironment.getApplication());
        // The game object is built here and passed to openGame, so g.data holds each change the
        // view model makes and can be compared with the stored row.
        GameOffline g = new GameOffline(id);
        g.name = "Fest";
        vm.openGame(g, id, "Fest");
        vm.addPlayerWithTickets(g, "Asha", 6);
        // Regenerating tickets is what locks the game, and only a locked game shows the premium
        // button.
        if (locked) vm.regenerateTickets(g);
        AtomicReference<GameOffline> stored = new AtomicReference<>();
        // The observer is kept for the rest of the test, so stored keeps following the database
        // row as saves land.
        vm.loadGame(id).observeForever(stored::set);
        // Waits until the stored data matches the in-memory game, so the last save, not an earlier
        // one, has reached the database before any activity reads it.
        waitFor(() -> stored.get() != null && g.data.equals(stored.get().data));
    }

    private static void seedLockedGame(int id) {
        seedGame(id, true);
    }

    private static Button premiumOf(int id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TambolaMainActivity.class).putExtra("game_id", id);
        TambolaMainActivity main = Robolectric.buildActivity(TambolaMainActivity.class, start).setup().get();
        // The ticket count showing "6" means the activity has loaded the seeded game, so the
        // premium button's visibility already reflects that game.
        waitFor(() -> ((TextView) main.findViewById(R.id.num_ticket_txt)).getText().toString().equals("6"));
        return main.findViewById(R.id.premium);
    }

    private static BillingActivity openBilling(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class).putExtra("game_id", id);
        BillingActivity act = Robolectric.buildActivity(BillingActivity.class, i).setup().get();
        // currentGame is set once the game has loaded; saved() and the price answers depend on it.
        waitFor(() -> act.currentGame != null);
        return act;
    }

    private static String askPrice(BillingActivity act, String count) {
        ((EditText) act.findViewById(R.id.num_txt)).setText(count);
        Button price = act.findViewById(R.id.price);
        // The price button is shown only for a positive count; a count of 0 hides it.
        assertEquals(View.VISIBLE, price.getVisibility());
        price.performClick();
        // Answers are delivered on the main looper, so it is idled before price_info is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) act.findViewById(R.id.price_info)).getText().toString();
    }

    private static GameOfflineDTO saved(BillingActivity act) {
        return JsonHelper.getInstance().fromJson(act.currentGame.data, GameOfflineDTO.class);
    }

    @Test
    public void premiumButtonOpensBillingWithStylesBrandPriceAndUnpaidBuy() {
        seedLockedGame(77);
        // Creates the config singleton before the game opens, so the main screen reads loaded
        // config.
        RemoteConfig.getInstance(); // HomeActivity loads the config before any game opens
        Button premium = premiumOf(77);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        // getNextStartedActivity hands back the Intent the click fired without running it, so the
        // test builds the BillingActivity itself from that Intent.
        Intent billing = shadowOf((Activity) premium.getContext()).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(77, billing.getIntExtra("game_id", -1));

        BillingActivity act = Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
        RecyclerView styles = act.findViewById(R.id.ticket_list);
        // The styles list must show three entries before any row can be clicked.
        waitFor(() -> act.currentGame != null && styles.getAdapter().getItemCount() == 3);
        act.findViewById(R.id.select_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // TicketAdapter gives each row's select button its position as id
        styles.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        View sample = act.findViewById(R.id.ticket_view);
        // Picking the style at position 1 paints the sample ticket's container with that style's
        // colour.
        assertEquals(0xffe1f5fe, ((ColorDrawable) sample.findViewById(R.id.ticket_container).getBackground()).getColor());
        ((EditText) act.findViewById(R.id.brand_name_txt)).setText("Diwali Club");
        // The brand name is copied into the sample ticket's title as it is typed.
        assertEquals("Diwali Club", ((TextView) sample.findViewById(R.id.tambola_king)).getText().toString());

        Button buy = act.findViewById(R.id.buy);
        // Buy stays hidden until a price has been found.
        assertEquals(View.GONE, buy.getVisibility());
        // 30 tickets, with 6 already generated, fall into the 50-ticket plan, priced at 89.00.
        assertEquals("You can generate up to 50 Tickets at below Price", askPrice(act, "30"));
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Buy ( ₹ 89.00 )", buy.getText().toString());
        buy.performClick();
        TextView info = act.findViewById(R.id.price_info);
        // No purchase was recorded, so the flow ends cancelled and the game keeps no plan.
        waitFor(() -> info.getText().toString().equals("Payment Failed. You Cancelled Order."));
        assertNull(saved(act).plan);
    }

    @Test
    public void premiumButtonHiddenForUnlockedGameOrBrandingOff() throws Exception {
        // Game 80 stays unlocked and game 81 is locked.
        seedGame(80, false);
        seedGame(81, true);
        assertEquals(View.GONE, premiumOf(80).getVisibility());
        String dir = System.getProperty("firestore.dir");
        java.io.File config = new java.io.File(tmp.getRoot(), "sgn/1/config/1.json");
        config.getParentFile().mkdirs();
        // The document turning branding off is written first, and only then is the store pointed
        // at the folder.
        Files.write(config.toPath(), "{\"branding\": false}".getBytes("UTF-8"));
        System.setProperty("firestore.dir", tmp.getRoot().getPath());
        try {
            // Refetching on the current instance loads branding false before game 81's screen is
            // built.
            RemoteConfig.getInstance().fetchConfig(); // as HomeActivity does
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, premiumOf(81).getVisibility());
        } finally {
            // The property is restored even when the assertion fails, clearing it if it was unset.
            if (dir == null) System.clearProperty("firestore.dir"); else System.setProperty("firestore.dir", dir);
        }
    }

    @Test
    public void priceAnswersFollowGeneratedTicketsBrandingMaxAndPlans() throws Exception {
        seedLockedGame(78);
        BillingActivity act = openBilling(78);
        waitFor(() -> ((RecyclerView) act.findViewById(R.id.ticket_list)).getAdapter().getItemCount() == 3);
        // A count below the 6 tickets already generated is refused, and the answer names that
        // count.
        assertTrue(askPrice(act, "5").startsWith("You already generated 6 tickets."));
        // Plan tiers by count: 6 to 25 is the 25 plan at 49.00, 26 to 50 the 50 plan, up to 100
        // the 100 plan, and anything above 100 is refused; 25 stays in the lowest tier and 26
        // moves up.
        assertEquals("You can generate up to 25 Tickets at below Price", askPrice(act, "6"));
        assertEquals("You can generate up to 25 Tickets at below Price", askPrice(act, "25"));
        assertEquals("Buy ( ₹ 49.00 )", ((Button) act.findViewById(R.id.buy)).getText().toString());
        assertEquals("You can generate up to 50 Tickets at below Price", askPrice(act, "26"));
        assertEquals("You can generate up to 100 Tickets at below Price", askPrice(act, "100"));
        assertEquals("You can't generate more than 100 tickets.", askPrice(act, "101"));
        ((EditText) act.findViewById(R.id.num_txt)).setText("0");
        // A count of 0 hides both the price and the buy buttons.
        assertEquals(View.GONE, act.findViewById(R.id.price).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.buy).getVisibility());

        // No branding document in the store: the price cannot be found.
        String dir = System.getProperty("firestore.dir");
        // Only activities opened after this line see the empty folder; the activity opened above
        // is left as it is.
        System.setProperty("firestore.dir", tmp.getRoot().getPath());
        try {
            BillingActivity offline = openBilling(78);
            assertEquals("Please check your internet and try again..", askPrice(offline, "30"));
            assertEquals(View.GONE, offline.findViewById(R.id.buy).getVisibility());
        } finally {
            if (dir == null) System.clearProperty("firestore.dir"); else System.setProperty("firestore.dir", dir);
        }
    }

    @Test
    public void recordedPurchaseIsConsumedSavedIntoTheGameAndShownAsPaid() throws Exception {
        seedLockedGame(79);
        BillingActivity act = openBilling(79);
        RecyclerView styles = act.findViewById(R.id.ticket_list);
        waitFor(() -> styles.getAdapter().getItemCount() == 3);
        // Selecting style 2 directly is what makes the saved game's f_ticket id "3_festive".
        act.onSelect(2);
        askPrice(act, "40");
        // 40 tickets fall into the 50-ticket plan, so the recorded purchase has that plan's id; it
        // turns the buy into a paid result instead of a cancelled flow.
        BillingClient.recordPurchaseForTest("branding_tickets_50");
        // The recorded list is static and shared by every client, so finally empties it even when
        // an assertion fails; a purchase left behind would make later tests' buys succeed.
        try {
            act.findViewById(R.id.buy).performClick();
            TextView info = act.findViewById(R.id.price_info);
            waitFor(() -> info.getText().toString().startsWith("Payment Successful"));
            // The success text names the plan's limit of 50, not the 40 tickets requested.
            assertEquals("Payment Successful.\n\nYou can now generate up to 50 Tickets", info.getText().toString());
            GameOfflineDTO dto = saved(act);
            assertEquals("branding_tickets_50", dto.plan.id);
            assertEquals("3_festive", dto.f_ticket.id);
            // Once paid, buy is hidden, so the same plan cannot be bought twice from this screen.
            assertEquals(View.GONE, act.findViewById(R.id.buy).getVisibility());
            // consumed: the store holds no purchase any more
            assertTrue(((List<?>) staticField(BillingClient.class, "recordedPurchases").get(null)).isEmpty());
            // opened again, the game shows as paid at once
            BillingActivity again = openBilling(79);
            // The plan is read from the saved game, so a newly opened screen shows the paid state
            // without asking billing again.
            assertTrue(((TextView) again.findViewById(R.id.price_info)).getText().toString().startsWith("Payment Successful"));
        } finally {
            ((List<?>) staticField(BillingClient.class, "recordedPurchases").get(null)).clear();
        }
    }
}
