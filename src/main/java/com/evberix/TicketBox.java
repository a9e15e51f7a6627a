/*
 * Draws one number cell of a ticket and tracks whether the player has marked it. onFinishInflate
 * inflates the cell layout and wires the tap handler, so it must run before bind, which reads
 * numberView and container. bind copies the number, clickability and selection from a
 * TicketNumberDTO and applies colours from an FTicket style. A tap on a non-empty clickable cell
 * marks it at once, but unmarking needs confirmation in a dialog; both paths write the new state
 * back to the DTO's isSelected.
 */
package com.evberix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.TicketNumberDTO;

public class TicketBox extends LinearLayout {

    RelativeLayout container;
    TextView numberView;
    boolean clickable;
    private Context context;
    private FTicket style = new FTicket();
    boolean selected = false;
    private TicketNumberDTO ticket;
    public TicketBox(Context context) {
        super(context);
        this.context = context;
    }

    public TicketBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void toggleSelection() {
        // An already selected cell goes through the confirmation dialog; an unselected one
        // switches to the selected colours immediately.
        if (selected) {
            confirmUnselect();
        } else {

            if (!selected) {
                numberView.setTextColor(style.getSelNumTextColor());
                numberView.setBackgroundColor(style.getSelBoxColor());
            } else {
                numberView.setTextColor(style.getNumTextColor());
                numberView.setBackgroundColor(style.getBoxColor());
            }
            selected = !selected;
            ticket.isSelected = selected;
        }
    }

    private void confirmUnselect() {
        if (selected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Warning!");
            // The number appears in bold red inside the question, because Html.fromHtml parses the
            // font and b tags.
            builder.setMessage(Html.fromHtml("Are you sure to unselect this number <font color=#FF0000><b>" + numberView.getText() + "</b></font> ?"));

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    numberView.setTextColor(style.getNumTextColor());
                    numberView.setBackgroundColor(style.getBoxColor());
                    selected = !selected;
                    ticket.isSelected = selected;
                }
            });

            // Cancel has no listener, so it only closes the dialog and the cell stays selected.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void refreshBorder() {
        if (style == null)
            style = new FTicket();
        container.setBackgroundColor(style.getGridBorderColor());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.tambola_ticket_box_layout, this);

        container = findViewById(R.id.container);
        numberView = findViewById(R.id.textview);

        // bind has not run yet, so this uses the default FTicket colours; refreshBorder applies
        // the bound style later.
        container.setBackgroundColor(style.getGridBorderColor());

        numberView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = numberView.getText() + "";
                if (!text.equals("")) {
                    if (clickable) {
                        toggleSelection();
                    }
                }
            }
        });

    }

    public void bind(TicketNumberDTO ticket, boolean clickable, FTicket style) {

        if (style != null)
            this.style = style;
        this.ticket = ticket;
        numberView.setText(ticket.ticketNumber);
        this.clickable = clickable;
        setSelectedState(ticket.isSelected);
        // -1 marks an empty cell. Its text is cleared, so the tap handler's empty-text check
        // ignores it even when clickable is true, although setSelectedState above has already
        // painted its colours.
        if (ticket.ticketNumber.equals("-1")) {
            setLabel("", this.clickable);
        }
        refreshBorder();
    }

    public void setLabel(final String text, boolean clickable) {
        numberView.setText(text);
        this.clickable = clickable;
    }

    public void setSelectedState(boolean state) {
        selected = state;
        if (selected) {
            numberView.setTextColor(style.getSelNumTextColor());
            numberView.setBackgroundColor(style.getSelBoxColor());
        } else {
            numberView.setTextColor(style.getNumTextColor());
            numberView.setBackgroundColor(style.getBoxColor());
        }
    }
}
