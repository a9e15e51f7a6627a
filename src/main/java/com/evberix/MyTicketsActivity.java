/*
 * Shows the tambola tickets a player has received. It takes them either from a QR code inside an
 * image shared to the app or from the "ticket_str" query parameter of a Firebase dynamic link.
 * Both paths end in handleScannedData, which hands the text to TicketViewModel to parse and add.
 * The activity then learns of changes only through LiveData: it redraws the list from
 * getValidTickets and shows update dialogs from getStatusCode. onCreate must wire views, analytics
 * and observers before handleIncomingIntent starts either path. The back key is ignored, so the
 * exit button's confirm dialog is the way out through finish().
 */
package com.evberix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.evberix.adapter.TambolaTicketAdapter;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.TicketViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyTicketsActivity extends AppCompatActivity {

    /**
     * Last list delivered by the valid-tickets observer; it is null until the first delivery, and
     * that null is what the adapter is built with in onCreate.
     */
    private ArrayList<TicketTamGenDTO> tickets;
    RecyclerView ticketRecycler;

    private TambolaTicketAdapter ticketAdapter;
    private TicketViewModel ticketViewModel;

    AppUpdateManager updateManager;
    ProgressBar progressBar;
    /**
     * Request code passed to the Play in-app update flow when it is started.
     */
    public int updateRequestCode = 888;
    FirebaseAnalytics analytics;

    private void handleScannedData(String data) {
        if (data == null || data.length() <= 0 || data.indexOf("@@") == -1) {
            showScanError();
            return;
        }
        ticketViewModel.addTickets(ticketViewModel.parseTickets(data));
    }

    /**
     * Back presses are swallowed without calling super, so the back key never closes this screen;
     * confirmExit is the path that finishes it.
     */
    @Override
    public void onBackPressed() {
    }

    private void showNetworkError() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("NetWork Issue!");
        build.setMessage("Please Check Your INTERNET and try again.");
        build.setNegativeButton(android.R.string.ok, null);
        build.show();
    }

    private void showOpenError() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Error");
        build.setMessage("Cannot Open This.");
        build.setNegativeButton(android.R.string.ok, null);
        build.show();
    }

    /**
     * A SEND intent with a MIME type is treated as a share: image types go to QR decoding, and any
     * other type is dropped without a message. Every other intent, including a plain launch, is
     * checked for a dynamic link.
     */
    private void handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSharedImage(intent);
            }
            return;
        }
        loadTicketFromLink();
    }

    private void checkForUpdate() {
        // Below Lollipop no update check is made and updateManager stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> {
            // The flow starts only when availability is 2 and type 1 is allowed, and it is started
            // with that same type 1 so the request matches the check. A SendIntentException is
            // only printed.
            if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(1)) {
                try {
                    analytics.logEvent("in_app_update_open_link", null);
                    updateManager.startUpdateFlowForResult(updateInfo, 1, this, updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void observeTickets() {
        // Each new list from the view model replaces the field and is pushed to the adapter with
        // no game, matching the null game the adapter was built with.
        ticketViewModel.getValidTickets().observe(this, new Observer<ArrayList<TicketTamGenDTO>>() {
            @Override
            public void onChanged(ArrayList<TicketTamGenDTO> tickets) {
                MyTicketsActivity.this.tickets = tickets;
                ticketAdapter.setData( MyTicketsActivity.this.tickets, null);
            }
        });
    }

    private void observeEvents() {
        // Code 1000 opens the store update prompt and 1001 the host-version notice; any other code
        // is ignored.
        ticketViewModel.getStatusCode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                if (code.intValue() == 1000) {
                    showUpdateDialog();
                } else if (code.intValue() == 1001) {
                    MyTicketsActivity.this.showHostOldVersion();
                }
            }
        });
    }

    private void loadTicketFromLink() {
        // The progress bar stays visible until the dynamic-link task finishes either way. A
        // success with no link data counts as a failed open and shows the network dialog, as does
        // a task failure. The listeners are bound to this activity, so Tasks drops them when it
        // stops.
        progressBar.setVisibility(View.VISIBLE);
        Task<PendingDynamicLinkData> dynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        dynamicLinkTask.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                progressBar.setVisibility(View.GONE);
                if (pendingDynamicLinkData != null) {
                    // Only the first "ticket_str" value is used; a link without one gives null,
                    // which handleScannedData rejects.
                    List<String> values = pendingDynamicLinkData.getLink().getQueryParameters("ticket_str");
                    String ticketStr = values.isEmpty() ? null : values.get(0);
                    handleScannedData(ticketStr);
                    // The success event is logged even when handleScannedData rejected the text.
                    analytics.logEvent("open_ticket_link_success", null);
                    return;
                }
                analytics.logEvent("open_ticket_link_fail", null);
                MyTicketsActivity.this.showNetworkError();
            }
        });

        dynamicLinkTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressBar.setVisibility(View.GONE);
                MyTicketsActivity.this.showNetworkError();
            }
        });
    }

    /**
     * Only the positive button finishes the activity; cancel has no listener, so it just dismisses
     * the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Exit Game?");
        build.setMessage("This will delete all your Tickets. Do you still want to continue?");
        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        build.setNegativeButton(android.R.string.cancel,null);
        build.show();
    }

    private void showScanError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("There is some issue scanning QR Code. Please try again.");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void showHostOldVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("Your HOST is using old application version. Please ask HOST to update.");
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("This is old application version. Please update.");
        // UPDATE opens the app's store page with an ACTION_VIEW intent; cancel just dismisses.
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evberix"));
                MyTicketsActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Copies every pixel into one ARGB int array of width × height entries (1080 × 1920 gives
     * 2,073,600 ints). It wraps them in a luminance source, binarizes with HybridBinarizer and
     * lets MultiFormatReader try its formats. On success the text goes to handleScannedData and is
     * returned. On any exception the error event and open-error dialog are shown; this includes
     * one thrown by handleScannedData, in which case the already decoded text is still returned.
     * Otherwise the result is null.
     */
    public String decodeQrCode(Bitmap bitmap) {
        int[] pixelArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixelArray, 0, bitmap.getWidth(), 0, 0, bitmap
                .getWidth(), bitmap.getHeight());
        RGBLuminanceSource luminanceSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap
                .getHeight(), pixelArray);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(luminanceSource));
        Reader reader = new MultiFormatReader();
        String str = null;
        try {
            str = reader.decode(binaryBitmap).getText();
            analytics.logEvent("open_ticket_share_success", null);
            handleScannedData(str);
        } catch (Exception e) {
            analytics.logEvent("open_ticket_share_ERROR", null);
            showOpenError();
            Log.e("QrTest", "Error decoding barcode", e);
        }
        return str;
    }

    void handleSharedImage(Intent intent) {
        // Loads the EXTRA_STREAM URI as a full bitmap through the content resolver; a missing URI
        // or an IOException both end in the open-error dialog. The text decodeQrCode returns is
        // not needed here because decodeQrCode already forwards it.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap toDecode = null;
        if (imageUri != null) {
            try {
                toDecode = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                decodeQrCode(toDecode);
                return;
            } catch (IOException e) {
                showOpenError();
                e.printStackTrace();
                return;
            }
        }
        showOpenError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tambola_my_ticket_activity);

        System.out.println("oncreate called");
        getSupportActionBar().hide();

        // Analytics is created before checkForUpdate and handleIncomingIntent, since their
        // callbacks log events through it.
        analytics = FirebaseAnalytics.getInstance(this);
        checkForUpdate();
        progressBar = findViewById(R.id.progress_bar);
        // Observers are registered here, but LiveData delivers only once the activity is started,
        // so the adapter created below already exists when onChanged first runs.
        ticketViewModel = ViewModelProviders.of(this).get(TicketViewModel.class);
        observeTickets();
        observeEvents();

        ticketRecycler = findViewById(R.id.ticket_list);
        ticketAdapter = new TambolaTicketAdapter(this, null, this.tickets, true, null, false);
        ticketRecycler.setLayoutManager(new LinearLayoutManager(this));
        ticketRecycler.setAdapter(ticketAdapter);

        AppCompatButton exitButton = findViewById(R.id.exit_game);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Runs last, after the progress bar, view model and adapter are ready, because both ticket
        // paths use them.
        handleIncomingIntent();
    }
}
