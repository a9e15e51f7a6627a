/*
 * Scans a QR code full-screen and hands its decoded text back to whichever activity started this
 * one for a result. onCreate builds a ZXingScannerView and sets it as the content, while onResume
 * and onPause start and stop its camera. On a decode, handleResult stores the text, returns it
 * under the extra "game_str" with RESULT_OK, and finishes.
 */
package com.evberix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

public class GameScannerActivity extends AppCompatActivity implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    private me.dm7.barcodescanner.zxing.ZXingScannerView scanner;
    /**
     * Static, so the last scanned text outlives this activity instance and is shared by every
     * instance.
     */
    public static String gameString;

    public void QrScanner(View view){
    }


    @Override
    public void handleResult(Result result) {
        Log.e("handler", result.getText());
        Log.e("handler", result.getBarcodeFormat().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan Result");
        builder.setMessage(result.getText());
        builder.create();
        gameString = result.getText();
        gameString.split(",");

        // A caller that started this activity for a result reads the text back from the "game_str"
        // extra in its onActivityResult.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("game_str",gameString);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void startScanner(){
        scanner = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
        setContentView(scanner);
        // Registering this activity as the handler is what makes the view call handleResult once a
        // code is decoded.
        scanner.setResultHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is replaced straight away by startScanner's own setContentView, so
        // only the scanner view is shown.
        setContentView(R.layout.tambola_scanner_activity);
        startScanner();
    }

    /**
     * Starts the camera after onCreate and again each time the screen comes back, since onPause
     * stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopCamera is only called once startScanner has created the view.
        if(scanner != null){
            scanner.stopCamera();
        }
    }
}
