/*
 * Board view for calling tambola numbers 1 to 90 in the order stored in a NumberGridDTO. numArr
 * holds the draw order and startIndex the index of the last number called, with -1 before the
 * first. setNumberGridData must run before the next or share buttons are used, since both read
 * gridData. Next shows the following number at once, then after two seconds reports it to the
 * listener and selects it on the grid. Share draws the board into a bitmap and passes it, with the
 * last number, to the listener.
 */
package com.evberix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.listener.NumberGridListener;
import com.evberix.pojo.game.NumberGridDTO;

import java.util.ArrayList;
import java.util.Date;

public class NumberGeneratorScreen extends LinearLayout {

    private Button shareButton;
    private ArrayList<NumberCell> cells= new ArrayList<NumberCell>();
    private NumberAdapter gridAdapter;

    private Context context;

    private TextView numberText;
    Button nextButton;
    NumberGridDTO gridData;

    private NumberGridListener numberListener;

    private RelativeLayout boardLayout;
    private TextView infoText;

    /**
     * Puts numArr[index] in the last-number text and builds a trail of up to four earlier numbers,
     * newest first, plus a count of all numbers called. For index 6 with draw 5,17,3,88,40,61,9
     * the texts become "9" and " <-- 61 <-- 40 <-- 88 <-- 3   Total: 7". With index -1 both texts
     * stay empty.
     */
    private void updateInfo(int index) {
        lastNumberText.setText("");
        infoText.setText("");
        int trail = index;
        int total = 0;
        String line = "";

        while(trail >= 0) {
            total++;
            if(total > 5) {
                // Last 5 number only display for screen
            } else {
                String number = "" + gridData.numArr.get(trail);
                if (trail == index) {
                    lastNumberText.setText("" + number);
                } else {
                    line = line + " <-- " + number;
                }
            }
            trail--;
        }


        if(total != 0) {
            line = line + "   Total: " + total;
            infoText.setText(""+line);
        }
    }

    AppCompatButton viewResultButton;

    private TextView dateText, lastNumberText;

    public NumberGeneratorScreen(Context context) {
        super(context);
        this.context = context;
    }

    public NumberGeneratorScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity)this.context).getLayoutInflater().inflate(R.layout.tambola_number_activity, this);

        FirebaseAnalytics.getInstance(context);
        numberText = findViewById(R.id.number_text);
        shareButton = findViewById(R.id.share_screenshot);

        boardLayout = findViewById(R.id.board_layout);

        lastNumberText = findViewById(R.id.info_txt_1);
        infoText = findViewById(R.id.info_txt);
        dateText = findViewById(R.id.date_text);

        shareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Bitmap bitmap = Bitmap.createBitmap(boardLayout.getWidth(), boardLayout.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                boardLayout.draw(canvas);

                int lastNumber = -1;
                if (gridData.startIndex != -1) {
                    lastNumber = gridData.numArr.get(gridData.startIndex);
                }

                numberListener.onBoardImageReady(bitmap,lastNumber);
            }
        });

        numberText.setText("");
        viewResultButton = findViewById(R.id.view_ticket_result);
        viewResultButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                numberListener.onViewTicketResult();
            }
        });

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Index 89 is the 90th number, so nothing more can be called.
                if(gridData.startIndex == 89) {
                    return ;
                }

                dateText.setText(RemoteConfig.formatDate(new Date()));

                // The button is dimmed and disabled during the 2-second reveal, so a second tap
                // cannot advance startIndex before the listener hears of the first.
                v.setAlpha(0.3f);
                nextButton.setEnabled(false);
                // startIndex is advanced inside the shared DTO, the same object later handed to
                // onNumberGridChanged.
                final int number = gridData.numArr.get(++gridData.startIndex);
                numberText.setText(""+number);

                updateInfo(gridData.startIndex);
                numberText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                        numberListener.onNumberGridChanged(number, gridData);
                        nextButton.setEnabled(true);
                        numberText.setText("");
                        gridAdapter.select(number - 1);
                    }
                }, 2000L);
            }
        });
    }

    public void setActivity(TambolaMainActivity activity) {
    }

    private GridView gridView;
    /**
     * Rebuilds all 90 cells and marks every number drawn so far, numArr[0..startIndex]. For
     * startIndex 2 and draw 5,17,3, cells for 5, 17 and 3 are marked and select is called with 2.
     * A new NumberAdapter is made on each call, which is how the grid refreshes when game data
     * changes.
     */
    public void setNumberGridData(NumberGridDTO gridData) {
        this.gridData = gridData;
        cells.clear();

        if(cells.size() == 0) {
            int i = 0;
            // ++i runs i from 1 to 90, so the cell at list index k-1 holds number k.
            while (++i <= 90) {
                NumberCell currentCell = new NumberCell(i);
                if(this.gridData.startIndex >= i) {
                    int number = this.gridData.numArr.get(i);
                }
                cells.add(currentCell);
            }

            int lastNumber = -1;
            for(int nn= 0; nn < 90; nn++) {
                if(this.gridData.startIndex >= nn) {
                    lastNumber = this.gridData.numArr.get(nn);
                    cells.get(lastNumber-1).marked = true;
                }
            }

            gridView = findViewById(R.id.number_grid);
            gridAdapter = new NumberAdapter(this.context, cells);
            if(lastNumber > -1) {
                gridAdapter.select(lastNumber - 1);
            }
            gridView.setAdapter(gridAdapter);

            updateInfo(gridData.startIndex);
        }
    }

    public void setNumberGridListener(NumberGridListener listener) {
        this.numberListener = listener;
    }
}
