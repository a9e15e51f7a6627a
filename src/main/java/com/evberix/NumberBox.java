package com.evberix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NumberBox extends LinearLayout {

    private Context context;
    TextView numberText;

    private int number;
    public NumberBox(Context context) {
        super(context);
        this.context = context;
    }

    public NumberBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * When marked is false the box is drawn grey on white. When true it is white on blue, or on red
     * when number - 1 equals selectedIndex. selectedIndex is therefore zero-based: number 7 turns
     * red for selectedIndex 6.
     */
    public void highlight(boolean marked, int selectedIndex) {
        int index = number - 1;
        if(!marked){
            numberText.setTextColor(0xFFBDBDBD);
            numberText.setBackgroundColor(0xFFFFFFFF);
        } else {
            numberText.setTextColor(0xFFFFFFFF);
            numberText.setBackgroundColor(index == selectedIndex? 0xFFFF0000 : 0xFF0000FF);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.tambola_number_box_layout, this);
        RelativeLayout container = findViewById(R.id.container);

        numberText = findViewById(R.id.textview);
    }

    public void setColor(int color) {
        numberText.setTextColor(color);
    }

    public void setNumber(int number) {
        this.number = number;
        numberText.setText(""+this.number);
    }
}
