package com.evberix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import f.b.j.r;

public class GameScannerActivity extends AppCompatActivity implements m.a.a.b.a.b {

    private m.a.a.b.a scanner;
    /**
     * Static, so the last scanned text outlives this activity instance.
     */
    public static String gameString;

    public void QrScanner(View view){
    }


    /**
     * Returns the decoded text to the caller as the "game_str" extra with RESULT_OK, then closes.
     */
    @Override
    public void a(r result) {
        Log.e("handler", result.e());
        Log.e("handler", result.a().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan Result");
        builder.setMessage(result.e());
        AlertDialog alert1 = builder.create();
        gameString = result.e();
        String[] elements = gameString.split(",");

        Intent returnIntent = new Intent();
        returnIntent.putExtra("game_str",gameString);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void startScanner(){
        scanner = new m.a.a.b.a(this);
        // Replaces the layout set in onCreate with the scanner view.
        setContentView(scanner);
        scanner.setResultHandler(this);
        scanner.a();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tambola_scanner_activity);
        startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null only if onCreate never reached startScanner.
        if(scanner != null){
            scanner.b();
        }
    }
}
