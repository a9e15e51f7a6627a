/*
 * Renders a string as a QR code bitmap on a background thread and posts it to a LiveData.
 * doInBackground encodes the content with ZXing at 500 by 500, and each matrix cell is painted
 * with one of two colours from the app resources. onPostExecute runs on the main thread and sets
 * the LiveData only when a bitmap was produced. An encoding failure therefore leaves the previous
 * value in place.
 */
package com.evberix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import com.evberix.R;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

class QrCodeTask extends AsyncTask<String, Void, Bitmap> {
    Context context;
    String content;
    MutableLiveData<Bitmap> result;

    public QrCodeTask(Context context, String content, MutableLiveData<Bitmap> result) {
        this.content = content;
        this.context = context;
        this.result = result;
    }

    Bitmap generateQrBitmap(Context context,String content) throws WriterException {
        Bitmap bitmap = null;
        com.google.zxing.common.BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            // Content or options ZXing rejects give no bitmap rather than an exception.
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so cell (x, y) lands at y*w+x; with w of 500, cell (3,
            // 2) is at 1003.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? context.getResources().getColor(R.color.QRCodeBlackColor) : context.getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap =null;
        try {
            bitmap = generateQrBitmap(context, content);
        }catch (WriterException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        System.out.println("onPostExecute "+bitmap);

        if (bitmap!=null){
            result.setValue(bitmap);
        }

    }
}
