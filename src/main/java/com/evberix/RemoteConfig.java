/*
 * Holds the app's remote settings in one lazily created instance whose constructor starts an
 * asynchronous Firestore read of the config document. Until that read completes, or if it fails,
 * every getter returns its built-in default. The stored FConfig is replaced only by a non-null
 * value, either from the read's listener or from setConfig, so the last non-null arrival wins.
 * Alongside this it offers static helpers for formatting dates and reading the installed version
 * code, a version check against the configured minimum, two ticket-layout checks and a fixed
 * sample ticket.
 */
package com.evberix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evberix.ticket.TicketNumber;
import com.evberix.pojo.fclaim.FConfig;
import com.evberix.pojo.game.TicketTamGenDTO;

import com.google.android.gms.tasks.OnCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RemoteConfig {

    public static String formatDate(Date date) {
        // A new formatter is built on each call with an English locale, so day and month names do
        // not follow the device language; the pattern puts five spaces between the date and the
        // time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE, dd MMM yyyy     hh:mm:ss aa", new Locale("en"));
        return dateFormat.format(date);
    }

    public static int getVersionCode(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 signals a failed lookup, and isVersionSupported treats it as supported.
            return -1;
        }

        return pInfo.versionCode;
    }

    private RemoteConfig() {
        // Starting the fetch here means the first getInstance call triggers the network read;
        // getters called right after it still see the defaults.
        fetchConfig();
    }

    private static RemoteConfig instance;

    public static RemoteConfig getInstance() {
        if (instance == null)
            instance = new RemoteConfig();
        return instance;
    }

    public TicketTamGenDTO createSampleTicket() {
        TicketNumber tn = new TicketNumber(743, "Demo");
        String str = "@@002014242@@05117410701@@9131157@@0612091260@@34264183";
        // Strips every @@ separator before the digits go to TicketTamGenDTO, together with the
        // game code and padded number taken from TicketNumber.
        str = str.replace("@@", "");
        return new TicketTamGenDTO(str, tn.getGameCode(), tn.getPaddedNumber(), 2);
    }


    private FConfig config;


    public void setConfig(FConfig config) {
        if (config != null)
            this.config = config;
    }

    public boolean isVersionSupported(Context context) {
        int minVer = getMinVersion();
        int ver = getVersionCode(context);

        if (ver == -1)//for some reason package manager failed to give version
            return true;

        if (minVer == 0)//for some reason config is invalid
            return true;

        // Example: installed version 12 with minimum 15 returns false; with minimum 12 it returns
        // true.
        return ver >= minVer;
    }

    public boolean isColumnValid(ArrayList<ArrayList<Integer>> boxArr, int col) {
        int colConsecutiveCount = 0;

        // Walks nine rows of the given column, so boxArr needs at least nine rows, each with an
        // index col; -1 marks an empty cell and resets the run. Example: if rows 0 to 2 are all
        // filled, it returns false at row 2.
        for (int a = 0; a < 9; a++) {
            int x = boxArr.get(a).get(col);

            if (x != -1)
                colConsecutiveCount++;
            else
                colConsecutiveCount = 0;

            if (colConsecutiveCount >= 3)
                return false;
        }
        return true;
    }

    // Returns false when three consecutive values among the first five follow each other by one
    public boolean isNoConsecutiveRun(ArrayList<Integer> arr, int rowOrCol, ArrayList<String> logMsgs) {


        final int ticketNumRange = 5;
        int previousValue = -1 - 1;

        int colConsecutiveCount = 1;

        // Example: 4, 5, 6 counts 1, 2, 3 and returns false at the third value. 6, 5, 4 never
        // counts past 1, because only an increase of exactly one extends the run. Only indices 0
        // to 4 are read, so arr needs five elements.
        for (int a = 0; a < ticketNumRange; a++) {

            int x = arr.get(a);

            if (x == (previousValue + 1)) {//that means consecutive of
                // last two ticket number
                colConsecutiveCount++;
            } else {
                colConsecutiveCount = 1;
            }

            if (colConsecutiveCount == 3)
                return false;

            previousValue = x;
        }

        return true;

    }

    public String getLinkPackageId() {
        if (config != null)
            return config.link_package_id;
        return "";
    }

    public String getLinkUrl() {
        if (config != null)
            return config.link_url;
        return "";
    }

    public String getLinkUrlData() {
        if (config != null)
            return config.link_url_data;
        return "";
    }

    /**
     * Returning 0 without a config makes isVersionSupported accept every version.
     */
    public int getMinVersion() {
        if (config != null)
            return config.min_version;
        return 0;
    }

    public String getMobNumber() {
        if (config != null)
            return config.mob_number;
        return "";
    }

    public String getSharePackageId() {
        if (config != null)
            return config.share_package_id;
        return "com.evberix";
    }

    public String getTargetPackageId() {
        if (config != null)
            return config.target_package_id;
        return "";
    }

    public String getTicketName() {
        if (config != null)
            return config.ticket_name;
        return "Tambola App";
    }

    public boolean isBranding() {
        if (config != null)
            return config.branding;
        return true;
    }

    // Loads the config document from Firestore and keeps it once it arrives
    public void fetchConfig() {
        FirebaseFirestore.getInstance().document("/sgn/1/config/1").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {

                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {

                        FConfig config = document.toObject(FConfig.class);
                        // A failed task, a missing document or a failed conversion leaves the
                        // previous config untouched.
                        if (config != null)
                            RemoteConfig.this.config = config;

                    }
                }
            }
        });
    }
}
