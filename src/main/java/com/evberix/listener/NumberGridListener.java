package com.evberix.listener;

import android.graphics.Bitmap;

import com.evberix.pojo.game.NumberGridDTO;

/**
 * Callbacks for a grid refresh, a changed number grid and a finished QR bitmap.
 */
public interface NumberGridListener {
    void onRefresh();
    void onNumberGridChanged(int hash, NumberGridDTO numberGridData);
    void onQrCodeReady(Bitmap qrCode, int requestCode);
}
