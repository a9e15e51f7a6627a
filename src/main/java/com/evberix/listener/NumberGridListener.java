package com.evberix.listener;

import android.graphics.Bitmap;

import com.evberix.pojo.game.NumberGridDTO;

/**
 * Callbacks for the view-result button, a changed number grid and a finished board image.
 */
public interface NumberGridListener {
    void onViewTicketResult();
    void onNumberGridChanged(int number, NumberGridDTO numberGridData);
    void onBoardImageReady(Bitmap bitmap, int lastNumber);
}
