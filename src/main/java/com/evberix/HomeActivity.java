/*
 * Home screen that sends the user either to joining as a player or to the host's game list, and
 * logs an analytics event for each choice. onCreate shows HTML instructions, starts a RemoteConfig
 * fetch and a Play in-app update check, and observes config data from GameViewModel. That config
 * sets the title and, when RemoteConfig has a mobile number, a tappable WhatsApp support link. Any
 * options-menu tap shares the app through the system chooser.
 */
package com.evberix;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.offline.GameOfflineListActivity;
import com.evberix.offline.GameViewModel;

public class HomeActivity extends AppCompatActivity {

    Button joinButton;
    Button createButton;
    TextView instructionText;
    TextView whatsappText;
    FirebaseAnalytics analytics;
    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * Request code handed to the Play update flow; the flow's result comes back to
     * onActivityResult tagged with this number.
     */
    public int updateRequestCode = 888;
    private GameViewModel viewModel;

    /**
     * Builds a plain-text ACTION_SEND whose body ends in a Play Store link for the package id from
     * RemoteConfig, then shows a chooser. Any exception while building or launching is caught and
     * ignored, so a failed share just does nothing.
     */
    private void shareApp(){
        try{
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    String.format("Tambola App"));
            String shareMessage= "\nYou must try this amazing app to play PaperLess Tambola.\n";
            shareMessage = shareMessage + "\nGenerate Ticket as Host Player and Share As Link, ScreenShots And QR Code.\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + RemoteConfig.getInstance().getSharePackageId();
            sharingIntent.putExtra(Intent.EXTRA_TEXT,  shareMessage);
            startActivity(Intent.createChooser(sharingIntent, "Share"));

        }catch (Exception ex){

        }
    }

    private void checkInAppUpdate() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(HomeActivity.this);

        // The lookup is asynchronous, and this listener runs only when it succeeds; it starts an
        // immediate update flow only if an update is available and that type is allowed.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // 2 = update available, 1 = immediate update type
            if (appUpdateInfo.updateAvailability() == 2
                    && appUpdateInfo.isUpdateTypeAllowed(1)) {
                // Request the update.
                try {
                    analytics.logEvent("in_app_update",null);
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            // The current activity making the update request.
                            HomeActivity.this,
                            updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void observeSupportLink(){
        viewModel.fetchConfig();
        // observe(this) ties the observer to this activity's lifecycle, so values arrive only
        // while it is started and stop once it is destroyed.
        viewModel.getConfigData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String appName) {
                // Blank values are skipped, leaving the current title and support text unchanged.
                if(TextUtils.isBlank(appName)){
                    return;
                }
                setTitle("" + appName);
                String mobNumber = RemoteConfig.getInstance().getMobNumber();
                String link = "<a href='https://api.whatsapp.com/send?phone="+mobNumber+"'> Help : WhatsApp Support </a>";
                // With no number, the support text is hidden but still takes up its space, since
                // INVISIBLE is used rather than GONE.
                if(TextUtils.isBlank(mobNumber)){
                    whatsappText.setVisibility(View.INVISIBLE);
                }
                else {
                    // The anchor is tappable because onCreate set LinkMovementMethod on
                    // whatsappText.
                    whatsappText.setText(Html.fromHtml(link));
                };
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1000 is handled; its text is read from the
        // "game_str" extra.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String gameStr = data.getStringExtra("game_str");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tambola_home);

        // analytics must be set before checkInAppUpdate and the button listeners run, because all
        // of them log through it.
        analytics = FirebaseAnalytics.getInstance(this);
        RemoteConfig.getInstance().fetchConfig();
        // ViewModelProviders.of(this) gives back the same GameViewModel across configuration
        // changes of this activity.
        viewModel = ViewModelProviders.of(this).get(GameViewModel.class);
        // whatsappText has to be found before observeSupportLink is called, because the observer
        // writes into it.
        whatsappText = findViewById(R.id.whatapp_support);
        whatsappText.setClickable(true);
        whatsappText.setMovementMethod(LinkMovementMethod.getInstance());
        observeSupportLink();

        // LiveData only delivers once the activity has started, so this default title is set first
        // and then replaced by any non-blank app name.
        setTitle("Tambola App");
        checkInAppUpdate();
        instructionText = findViewById(R.id.instruction_txt);
        instructionText.setText(Html.fromHtml(
                "<h3><font color=#000000><b>How To Play In WhatsApp Group?</b></h3> 1. Create One <b>WhatsApp Group</b><br><br>"
                + " 2. One Player Will <b>JOIN AS HOST</b> & Create <b>GAME.</b><br><br>"
                + " 3. <b>HOST </b>will <b>Add Players</b>, <b> Generate Tickets </b>& Share <b>Ticket Link</b> on WhatsApp Group<br><br>"
                + " 4. <b>Players</b> will click shared <b>Ticket Link</b> from WhatsApp Group to <b>OPEN</b> their Tickets<br><br>"
                + " 5. After Ticket distribution. <b>HOST</b> Will <b>START GAME</> & <b>GENERATE</b> Numbers<br><br>"
                + " 6. <b>HOST</b> will share <b>Numbers</b> on WhatsApp Group ( using SPLIT Screen ) OR Conference call</b>.<br><br>"
                + " 7. <b>Player</b> will mark <b>Numbers</b> on their tickets (Using SPLIT Screen ) & claim on WhatsApp Group</b>.<br><br>"
                + " 8. <b>Host</b> can Verify any Claim using <b>Verify Tickets</b><br><br>"
                + " 9. App is currently not available on <b>iPhone</b>. <b>iPhone</b> user can Draw Tickets On Paper.<br><br>"
                + " <font color=#000000><b> NOTE:</b> Players must have installed Tambola App to <b>OPEN</b> their Tickets Link OR "
                + "<b>PLAYER</b> can Draw his Tickets On Paper Shared By <b>HOST</> as ScreenShot.</>"));

        joinButton = findViewById(R.id.join);
        createButton = findViewById(R.id.create);
        // Join opens JoinAsPlayerActivity and create opens GameOfflineListActivity; each logs its
        // analytics event after starting the activity.
        joinButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this,JoinAsPlayerActivity.class);
                        HomeActivity.this.startActivity(intent);
                        analytics.logEvent("join_as_player",null);
                    }
                }
        );

        createButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, GameOfflineListActivity.class);
                        HomeActivity.this.startActivity(intent);
                        analytics.logEvent("join_host",null);
                    }
                }
        );

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Whichever menu item is tapped, shareApp runs before the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        shareApp();
        return super.onOptionsItemSelected(menu);
    }
}
