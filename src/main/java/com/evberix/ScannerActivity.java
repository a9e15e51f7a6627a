/*
 * Shows a full-screen ZXing camera scanner and returns the first decoded text to the calling
 * activity. onCreate builds the scanner view and registers this activity as its handler; onResume
 * starts the camera and onPause stops it. On a result, the text is kept in the static
 * scannedResult and put in the result intent under ticket_str with RESULT_OK, and then the
 * activity finishes.
 */
package com.evberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

public class ScannerActivity extends AppCompatActivity implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    private me.dm7.barcodescanner.zxing.ZXingScannerView scanner;
    public static String scannedResult = null;

    public void QrScanner(View v) {
    }

    @Override
    public void handleResult(Result result) {
        Log.e("handler", result.getText());
        // Prints scan results
        Log.e("handler", result.getBarcodeFormat().toString());
        // Prints the scan format (qrcode, pdf417 etc.)

        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setTitle("Scan Result");
        builder.setMessage(result.getText());
        builder.create();

        // Because the field is static, the last scanned text stays readable from other classes
        // after this activity finishes.
        scannedResult = result.getText();

        scannedResult.split(",");

        Intent intent = new Intent();
        intent.putExtra("ticket_str", scannedResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void startScanner() {
        scanner = new me.dm7.barcodescanner.zxing.ZXingScannerView(ScannerActivity.this);
        // Replaces the layout set in onCreate with the scanner view itself.
        setContentView(scanner);
        scanner.setResultHandler(ScannerActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        if (scanner != null) {
            scanner.stopCamera();
        }
    }
}
