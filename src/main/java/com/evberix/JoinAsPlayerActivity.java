/*
 * Screen where a player collects Tambola tickets by scanning QR codes. The add button checks the
 * camera permission, asking for it if needed, then starts ScannerActivity for a result with code
 * 1000. The returned "ticket_str" text is parsed and added by TicketViewModel if it contains "@@".
 * The view model's LiveData feeds the ticket list and the button label, and its status codes raise
 * update dialogs. Back does nothing, so the only way out is the exit dialog.
 */
package com.evberix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.adapter.TambolaTicketAdapter;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.TicketViewModel;

import java.util.ArrayList;

public class JoinAsPlayerActivity extends AppCompatActivity {

    private TicketViewModel ticketViewModel;
    private AppCompatButton addTicketButton;
    RecyclerView ticketList;
    private TambolaTicketAdapter ticketAdapter;
    /**
     * Holds the latest list from the view model; it stays null until LiveData first delivers.
     */
    private ArrayList<TicketTamGenDTO> tickets;
    FirebaseAnalytics analytics;
    LinearLayout helpLayout;
    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    public int updateRequestCode = 888;

    /**
     * Hides the help panel on every returned scan and accepts only non-empty text containing "@@".
     * For example, "abc" or null shows the invalid-ticket dialog, while a string containing "@@"
     * is parsed and added by the view model.
     */
    private void handleScanResult(String result){
        helpLayout.setVisibility(View.GONE);
        if(result != null && result.length() > 0 && result.indexOf("@@") != -1) {
            ticketViewModel.addTickets(ticketViewModel.parseTickets(result));
        }else{
            showInvalidTicketDialog();
        }
    }

    private void requestCameraAndScan() {
        String permission = "android.permission.CAMERA";
        // Below API 23, permissions are granted at install time, so the runtime check is skipped
        // and treated as granted.
        int rc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? androidx.core.content.ContextCompat.checkSelfPermission(this, permission) : PackageManager.PERMISSION_GRANTED;
        if (rc == PackageManager.PERMISSION_GRANTED) {
            launchScanner();
        } else {
            // This branch only runs on API 23 and up, where the platform requestPermissions
            // exists; the answer arrives in onRequestPermissionsResult with code 1000.
            requestPermissions(new String[]{ permission }, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // Exactly one result is expected because a single permission was requested.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                launchScanner();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.title_permission_needed);
                    builder.setMessage(R.string.msg_need_call_permission);
                    builder.setPositiveButton(R.string.lets_do_this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this app's system details page, named by a package: URI, where
                            // the camera permission can be granted by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.later, null);
                    builder.show();
                }
        }
    }

    /**
     * Same Play update check as the home screen, but logged under a different event name.
     */
    private void checkInAppUpdate() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(JoinAsPlayerActivity.this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // 2 = update available, 1 = immediate update type
            if (appUpdateInfo.updateAvailability() == 2
                    && appUpdateInfo.isUpdateTypeAllowed(1)) {
                // Request the update.
                try {
                    analytics.logEvent("in_app_update_open_link",null);
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            // The current activity making the update request.
                            JoinAsPlayerActivity.this,
                            updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each delivery replaces the local list and refreshes the adapter. The label reads "Scan My
     * Tickets" when the list is null or empty and "Scan More Tickets" otherwise.
     */
    private void observeTickets(){
        ticketViewModel.getValidTickets().observe(this, new Observer<ArrayList<TicketTamGenDTO>>() {
            @Override
            public void onChanged(ArrayList<TicketTamGenDTO> validTickets) {
                tickets = validTickets;
                // The label is reset first so that an emptied list goes back to the first-scan
                // wording.
                addTicketButton.setText("Scan My Tickets");
                if(tickets != null && tickets.size() > 0) {
                    addTicketButton.setText("Scan More Tickets");
                }
                ticketAdapter.setData(tickets,null);
            }
        });
    }


    private void observeTicketStatus(){
        ticketViewModel.getStatusCode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                // Code 1000 shows the update-this-app dialog and 1001 the ask-the-host dialog; any
                // other code shows nothing.
                if(code.intValue() == 1000) {
                    showOutdatedAppDialog();
                }
                else if(code.intValue() == 1001) {
                    showOutdatedHostDialog();
                }
            }
        });
    }

    /**
     * Since onBackPressed does nothing, this dialog is the way out; OK finishes the activity and
     * cancel only dismisses it.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Game?");
        builder.setMessage("This will delete all your scanned Tickets. Do you still want to continue?");

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }


    private void showInvalidTicketDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invalid Ticket");
        builder.setMessage("This QR code is not a valid Ticket. Please scan valid Ticket from Tambola App.");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void showOutdatedHostDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("Your HOST is using old application version. Please ask HOST to update.");
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

    private void showOutdatedAppDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("This is old application version. Please update.");

        // UPDATE opens the Play Store details URL for com.evberix with ACTION_VIEW, and the system
        // chooses which app handles it.
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + "com.evberix"));
                startActivity(intent);

            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Code 1000 is matched in onActivityResult. The permission request also uses 1000, but the two
     * never clash because they return through different callbacks.
     */
    public void launchScanner(){
        Intent intent = new Intent();
        intent.setClass(JoinAsPlayerActivity.this, ScannerActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // ScannerActivity returns the decoded text under "ticket_str"; if the extra is
            // missing, the null goes to handleScanResult, which shows the invalid-ticket dialog.
            String result = data.getStringExtra("ticket_str");
            analytics.logEvent("open_ticket_QR_SCAN_success",null);
            handleScanResult(result);
        }
    }

    @Override
    public void onBackPressed(){
        // Back is ignored; the player leaves through the exit button.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_as_player);
        System.out.println("oncreate called");
        getSupportActionBar().hide();
        analytics = FirebaseAnalytics.getInstance(this);
        checkInAppUpdate();
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        ticketViewModel = ViewModelProviders.of(this).get(TicketViewModel.class);
        // Observers are registered before ticketAdapter and addTicketButton are assigned. This
        // works because LiveData only calls them after onCreate returns and the activity starts.
        observeTickets();
        observeTicketStatus();

        ticketList = findViewById(R.id.ticket_list);
        // tickets is still null here; the observer hands the adapter the real list through setData
        // once LiveData delivers.
        ticketAdapter = new TambolaTicketAdapter(this, null, tickets, true,null, false);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);

        AppCompatButton exitGameButton = findViewById(R.id.exit_game);
        addTicketButton = findViewById(R.id.add_ticket);
        addTicketButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        requestCameraAndScan();
                    }
                }
        );
        exitGameButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                }
        );
        // helpLayout is looked up last because only handleScanResult uses it, and that runs only
        // after a scan returns.
        helpLayout = findViewById(R.id.help_layout);
    }
}
