/*
 * Robolectric tests of how a player receives tickets and marks them. Tickets arrive through the
 * join screen's scanner result, through an image shared to MyTicketsActivity, or through a dynamic
 * link opened in it, and all three go through the same payload checks. Payloads come from
 * TicketGenerator.buildPayload or from fixed host strings; hostQrPicture turns a payload into the
 * QR bitmap the view model produces. Results are read back through views: boxes measures and lays
 * out the ticket list, then walks it for headers and cells, and dialogText flattens the text of
 * the latest dialog. Native graphics and the RealMediaBitmap shadow let a shared PNG be decoded
 * for real.
 */
package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.adapter.TambolaTicketAdapter;
import com.evberix.pojo.game.TicketNumberDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A player's tickets from a scan, a shared image or a link, and marking them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayerTicketsTest.RealMediaBitmap.class)
public class PlayerTicketsTest {

    /**
     * Robolectric's own shadow answers every MediaStore picture as a blank 100x100 bitmap; this
     * one lets the framework's getBitmap read the shared file, as a device does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            // The reflector's @Direct call reaches the real framework method, not this shadow, so
            // the bitmap is decoded from the file behind the URI.
            return reflector(Framework.class).getBitmap(cr, url);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Framework {
            @Static @Direct Bitmap getBitmap(ContentResolver cr, Uri url);
        }
    }

    /** Two tickets for "Asha" in game 4321, numbered from 7, as the host builds them. */
    private static String payload() {
        // Its headers come out as numbers 0007 and 0008, and its first field is "1", which the
        // version tests replace.
        return TicketGenerator.getInstance().buildPayload(2, "Asha", 4321, 7);
    }

    /** What the scanner view's decoder hands on for a camera frame showing a QR of text. */
    private static Result decoded(String text) {
        // Raw bytes and result points are null, because the screens only read the text.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /**
     * Three players' ticket strings from one host game (3189), as TicketGenerator made them on a
     * host, each kept as it came: Asha's 2 tickets, Bhavesh's 12 (two pools) and Chetan's 1.
     */
    private static final String[] HOST_PAYLOADS = {
            "1@@0@@Asha@@3189@@1@@008010132371087009014135040169317020145051289@@001230152066185223141055175086006011134047278@@",
            "1@@0@@Bhavesh@@3189@@3@@002236156174088226143057175089118137044163076@@004011132046380114020254064185006121033265071@@"
                    + "005230047161079210022250062186116138151069190@@113023145059283003019131049272108129039260078@@"
                    + "009234152067184115024140053173217025148055287@@112027258066181001128141270082007235042168077@@"
                    + "005010130152285007013245160074214020149165190@@112136041164070102122255175084004126038159176@@"
                    + "118133043163182003239157171083223146058178089@@116137040167180001124250069186225144053179088@@"
                    + "006127032154172211028142161073219134048168181@@115021147162077108017131151066209129035156287@@",
            "1@@0@@Chetan@@3189@@15@@005128140274089112132042161077106129034158178@@",
    };

    /** The QR picture the host shares for a payload, made by the view model's QrCodeTask. */
    private static Bitmap hostQrPicture(String payload) {
        GameTicketViewModel vm = new GameTicketViewModel(RuntimeEnvironment.getApplication());
        vm.generateQrCode(payload);
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and returns whatever the
        // LiveData holds after that.
        for (int i = 0; i < 500 && vm.getQrCode().getValue() == null; i++) {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return vm.getQrCode().getValue();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Idling first lets a dialog that was posted to the looper be shown before the latest one
        // is taken.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // Depth-first concatenation with a '|' after each TextView, so a title "A" above a button
        // "B" reads "A|B|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String dialogText() {
        Dialog d = dialog();
        // A missing or dismissed dialog yields "", so a contains check fails cleanly instead of
        // throwing.
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }

    private static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** The ticket headers and the ticket boxes listed in the activity's ticket list. */
    private static List<TicketBox> boxes(Activity a, List<String> headers) {
        RecyclerView list = a.findViewById(R.id.ticket_list);
        // Without a measure and layout pass the RecyclerView has no child rows; rows are bound
        // only for this 1080 x 4000 area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<TicketBox> out = new ArrayList<>();
        collect(list, headers, out);
        return out;
    }

    private static void collect(View v, List<String> headers, List<TicketBox> out) {
        // The walk keeps recursing into matched views, collecting TicketBox cells and reading each
        // TicketView's ticket id.
        if (v instanceof TicketBox) out.add((TicketBox) v);
        if (v instanceof TicketView) headers.add(((TicketView) v).ticketIdView.getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), headers, out);
    }

    private static List<String> headers(Activity a) {
        List<String> h = new ArrayList<>();
        // Only the headers are kept; the boxes are discarded.
        boxes(a, h);
        return h;
    }

    /** Starts the scanner from the join screen, scans text and hands the result back. */
    private static void scan(JoinAsPlayerActivity join, String text) {
        // With the permission granted, the click starts the scanner instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        join.findViewById(R.id.add_ticket).performClick();
        Intent started = shadowOf(join).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scanner is built from the very intent the join screen started, so it sees the same
        // extras.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started).setup().get();
        scanner.handleResult(decoded(text));
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and intent to the join screen as its activity result.
        shadowOf(join).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @Test
    public void joinScansTicketsListsThemAndAsksBeforeExit() {
        JoinAsPlayerActivity join = Robolectric.buildActivity(JoinAsPlayerActivity.class).setup().get();
        scan(join, payload());
        // Headers read NAME - game - four-digit ticket number.
        assertEquals(List.of("ASHA - 4321 - 0007", "ASHA - 4321 - 0008"), headers(join));
        assertEquals("Scan More Tickets", ((TextView) join.findViewById(R.id.add_ticket)).getText().toString());
        // The help layout hides once tickets are listed.
        assertEquals(View.GONE, join.findViewById(R.id.help_layout).getVisibility());

        join.findViewById(R.id.exit_game).performClick();
        assertTrue(dialogText().contains("Exit Game?"));
        // The exit button only asks; the screen stays open until the positive button is pressed.
        assertFalse(join.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(join.isFinishing());
    }

    // The camera refused for good
    @Test
    public void joinWithCameraRefusedOffersTheSettings() {
        JoinAsPlayerActivity join = Robolectric.buildActivity(JoinAsPlayerActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        join.findViewById(R.id.add_ticket).performClick();
        // With the permission denied, the click asks for it; Robolectric records that request as a
        // started activity with the permission action.
        assertEquals(Manifest.permission.CAMERA, shadowOf(join).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(join).getNextStartedActivity().getAction());
        // Delivers a denial for request code 1000, which brings up the dialog about needing the
        // permission.
        join.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(join.getString(R.string.msg_need_call_permission)));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(join).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in system settings.
        assertEquals("package:com.evberix", settings.getData().toString());
    }

    /** The camera the scanner screen's view holds, once its handler thread has opened one. */
    private static CameraWrapper camera(Activity scanner) {
        // The first child of the content view is the BarcodeScannerView.
        Object view = ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The camera opens on another thread, so the field is polled for up to about five seconds.
        for (int i = 0; i < 500 && reflector(ScannerView.class, view).getCamera() == null; i++) {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return reflector(ScannerView.class, view).getCamera();
    }

    @ForType(BarcodeScannerView.class)
    interface ScannerView {
        /**
         * Reads the private mCameraWrapper field of BarcodeScannerView.
         */
        @Accessor("mCameraWrapper") CameraWrapper getCamera();
    }

    @Test
    public void scannerScreensHandBackTheDecodedText() {
        // Each screen stops its camera on pause and has it again on resume.
        for (Class<? extends Activity> screen : List.of(ScannerActivity.class, GameScannerActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            assertNotNull(camera(c.get()));
            // Pausing and then resuming must leave a camera held again.
            c.pause().resume();
            assertNotNull(camera(c.get()));
        }

        ScannerActivity tickets = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        tickets.handleResult(decoded("1@@0@@x"));
        assertTrue(tickets.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tickets).getResultCode());
        // The ticket scanner returns the text unchanged under "ticket_str".
        assertEquals("1@@0@@x", shadowOf(tickets).getResultIntent().getStringExtra("ticket_str"));

        GameScannerActivity game = Robolectric.buildActivity(GameScannerActivity.class).setup().get();
        game.handleResult(decoded("game-42"));
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // The game scanner uses "game_str" instead.
        assertEquals("game-42", shadowOf(game).getResultIntent().getStringExtra("game_str"));
    }

    private static MyTicketsActivity sharedImage(Bitmap picture) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the pixels.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        // A file URI in EXTRA_STREAM is what the activity decodes through MediaStore's getBitmap.
        MyTicketsActivity a = Robolectric.buildActivity(MyTicketsActivity.class, send).setup().get();
        idle();
        return a;
    }

    @Test
    public void sharedImageWithQrListsTicketsAndOneWithoutShowsError() throws Exception {
        // Ticket numbers run on across players in game 3189: 1 to 2, then 3 to 14, then 15.
        String[][] expected = {
                {"ASHA - 3189 - 0001", "ASHA - 3189 - 0002"},
                {"BHAVESH - 3189 - 0003", "BHAVESH - 3189 - 0004", "BHAVESH - 3189 - 0005", "BHAVESH - 3189 - 0006",
                        "BHAVESH - 3189 - 0007", "BHAVESH - 3189 - 0008", "BHAVESH - 3189 - 0009", "BHAVESH - 3189 - 0010",
                        "BHAVESH - 3189 - 0011", "BHAVESH - 3189 - 0012", "BHAVESH - 3189 - 0013", "BHAVESH - 3189 - 0014"},
                {"CHETAN - 3189 - 0015"},
        };
        for (int i = 0; i < HOST_PAYLOADS.length; i++) {
            MyTicketsActivity a = sharedImage(hostQrPicture(HOST_PAYLOADS[i]));
            // The payload serves as the failure message, so a failure shows which player's picture
            // was read.
            assertEquals(HOST_PAYLOADS[i], List.of(expected[i]), headers(a));
        }

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A plain white picture holds no QR code.
        blank.eraseColor(0xFFFFFFFF);
        MyTicketsActivity b = sharedImage(blank);
        assertTrue(dialogText().contains("Cannot Open This."));
        // The error leaves the list empty.
        assertTrue(headers(b).isEmpty());
    }

    private static MyTicketsActivity openLink(Uri link) {
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        MyTicketsActivity a = Robolectric.buildActivity(MyTicketsActivity.class, view).setup().get();
        idle();
        return a;
    }

    private static Uri link(String ticketStr) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://tambola.example/ticket" + (ticketStr == null ? "" : "?ticket_str=" + ticketStr)))
                .setDomainUriPrefix("https://tambola.page.link")
                .buildShortDynamicLink().getResult().getShortLink();
    }

    @Test
    public void linkListsTicketsAndNoLinkShowsNetworkError() {
        MyTicketsActivity a = openLink(link(payload()));
        assertEquals(List.of("ASHA - 4321 - 0007", "ASHA - 4321 - 0008"), headers(a));
        // The progress bar hides once the tickets are listed.
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());

        // A VIEW intent with no data at all shows the internet error, unlike a link without
        // ticket_str, which shows the scan error.
        MyTicketsActivity b = openLink(null);
        assertTrue(dialogText().contains("Please Check Your INTERNET and try again."));
        assertTrue(headers(b).isEmpty());
    }

    @Test
    public void tapSelectsANumberAndASecondTapAsksBeforeUnselecting() {
        MyTicketsActivity a = openLink(link(payload()));
        TicketBox box = null;
        // Blank cells have empty text, so the first box with a number is taken.
        for (TicketBox b : boxes(a, new ArrayList<>()))
            if (box == null && b.numberView.getText().length() > 0) box = b;
        // A first tap selects at once, without asking.
        box.numberView.performClick();
        assertTrue(box.selected);
        assertEquals(1, marked(a));
        box.numberView.performClick();
        assertTrue(dialogText().contains("Are you sure to unselect this number"));
        // The second tap only asks; the box stays selected until the positive button is pressed.
        assertTrue(box.selected);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(box.selected);
        // Deselection also reaches the adapter's ticket data.
        assertEquals(0, marked(a));
    }

    private static int marked(Activity a) {
        int n = 0;
        RecyclerView list = a.findViewById(R.id.ticket_list);
        // Counts isSelected across the adapter's ticket DTOs, so it checks the data model, not the
        // cell views.
        for (TicketTamGenDTO t : ((TambolaTicketAdapter) list.getAdapter()).tickets)
            for (TicketNumberDTO box : t.boxArr) if (box.isSelected) n++;
        return n;
    }

    // Payload rules on the join screen: a count above one, below one, text without "@@".
    @Test
    public void joinRejectsPayloadsForOtherVersionsAndNonTickets() {
        JoinAsPlayerActivity join = Robolectric.buildActivity(JoinAsPlayerActivity.class).setup().get();
        // A first field of 2, above this app's 1, reports an old app version.
        scan(join, payload().replaceFirst("^1@@", "2@@"));
        assertTrue(dialogText().contains("This is old application version. Please update."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.evberix",
                shadowOf(join).getNextStartedActivity().getData().toString());
        assertTrue(headers(join).isEmpty());

        // A first field of 0, below 1, asks the host to update.
        scan(join, payload().replaceFirst("^1@@", "0@@"));
        assertTrue(dialogText().contains("Please ask HOST to update."));
        press(DialogInterface.BUTTON_NEGATIVE);

        // Text without "@@" is rejected as not a ticket.
        scan(join, "https://example.com/not-a-ticket");
        assertTrue(dialogText().contains("Invalid Ticket"));
        assertTrue(headers(join).isEmpty());
        // After these rejections the button keeps its first label, since no ticket was listed.
        assertEquals("Scan My Tickets", ((TextView) join.findViewById(R.id.add_ticket)).getText().toString());
    }

    // Payload rules on the tickets screen: the same rules for a link.
    @Test
    public void linkRejectsPayloadsForOtherVersionsAndNonTickets() {
        // A link with version 3 shows the same old-version message, with an UPDATE button.
        openLink(link(payload().replaceFirst("^1@@", "3@@")));
        String shown = dialogText();
        assertTrue(shown.contains("This is old application version. Please update."));
        assertTrue(shown.contains("UPDATE"));

        openLink(link(payload().replaceFirst("^1@@", "0@@")));
        assertTrue(dialogText().contains("Please ask HOST to update."));

        // A link payload that is not a ticket shows the scan error.
        MyTicketsActivity c = openLink(link("not-a-ticket"));
        assertTrue(dialogText().contains("There is some issue scanning QR Code."));
        assertTrue(headers(c).isEmpty());

        // Too few fields list nothing; a link without ticket_str shows the scan error.
        assertTrue(headers(openLink(link("1@@Asha"))).isEmpty());
        MyTicketsActivity d = openLink(link(null));
        assertTrue(dialogText().contains("There is some issue scanning QR Code."));
        assertTrue(headers(d).isEmpty());
    }
}
