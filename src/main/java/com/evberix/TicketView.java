/*
 * Renders a whole ticket as a header plus a nine-column grid of numbers. onFinishInflate inflates
 * the layout and finds the header and grid views. bind then creates a new TicketNumberAdapter over
 * the ticket's boxArr and applies the style to the header and the grid border. setStyle restyles
 * an existing adapter, so bind must run first, while setTicketNumber fills in the header's player
 * and ticket text separately.
 */
package com.evberix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.adapter.TicketNumberAdapter;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.TicketTamGenDTO;

public class TicketView extends LinearLayout {

    private Context context;
    RecyclerView stickerGrid;
    RelativeLayout stickerGridContainer;
    private TicketNumberAdapter stickerAdapter;
    private FTicket style = new FTicket();
    TextView ticketIdView, evbeRixView;
    private LinearLayout ticketContainer;

    private TicketTamGenDTO ticket;
    private boolean clickable;

    public TicketView(Context context) {
        super(context);
        this.context = context;
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void applyStyle() {
        if (style == null)
            style = new FTicket();
        ticketContainer.setBackgroundColor(style.getHeaderBgColor());
        int txtSize = style.brand_text_size;
        // Sizes below 10 sp for the brand text and 12 sp for the player text, such as 0, keep the
        // size set in the layout.
        if (txtSize >= 10)
            evbeRixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

        int txtSizeId = style.player_text_size;
        if (txtSizeId >= 12)
            ticketIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeId);

        ticketIdView.setTextColor(style.getPlayerTextColor());
        evbeRixView.setTextColor(style.getBrandTextColor());
        stickerGridContainer.setBackgroundColor(style.getGridBorderColor());
        setHeaderText(style);
    }

    public void setStyle(FTicket style) {
        if (style != null)
            this.style = style;
        // Passes the chosen style, or the previous one when the argument is null, to the adapter
        // so the number cells repaint too.
        stickerAdapter.setTicket(this.style);
        applyStyle();
    }

    public void bind(TicketTamGenDTO ticket, boolean clickable, FTicket style) {
        if (style != null)
            this.style = style;
        this.clickable = clickable;
        this.ticket = ticket;
        // Each bind installs a fresh layout manager and adapter, replacing whatever grid the view
        // showed before.
        stickerGrid.setLayoutManager(new GridLayoutManager(context, 9));
        System.out.println("sgn " + stickerGrid.getWidth());
        stickerAdapter = new TicketNumberAdapter(context, this.ticket.boxArr, this.clickable, this.style);
        stickerGrid.setAdapter(stickerAdapter);

        applyStyle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.tambola_ticket_view_item, this);

        stickerGrid = findViewById(R.id.sticker_grid);
        stickerGridContainer = findViewById(R.id.sticker_grid_container);
        ticketIdView = findViewById(R.id.ticket_id);
        evbeRixView = findViewById(R.id.tambola_king);
        ticketContainer = findViewById(R.id.ticket_container);

    }

    public void setHeaderText(FTicket style) {
        if (style == null)
            style = new FTicket();
        int txtSize = style.brand_text_size;
        if (txtSize >= 10)
            evbeRixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

        String brand = style.brand_name;
        // A blank brand name hides the brand view with GONE, so it takes no space in the header.
        if (TextUtils.isBlank(brand)) {
            evbeRixView.setVisibility(View.GONE);
        } else {
            evbeRixView.setVisibility(View.VISIBLE);
            evbeRixView.setText(brand);
        }

    }

    public void setTicketNumber(final TicketTamGenDTO ticket) {
        final String tid = ticket.getDisplayTicketNumber();

        String n = "";
        if (!TextUtils.isBlank(ticket.gameId)) {
            n = ticket.gameId + " - ";
        }

        String name = "";
        if (!TextUtils.isBlank(ticket.gamePlayerName)) {
            name = ticket.gamePlayerName.toUpperCase();
        }
        // Example: player abc, game id G1 and display number 007 give ABC - G1 - 007. With no
        // player name, the text starts with a bare separator, as in " - G1 - 007".
        ticketIdView.setText(name + " - " + n + tid);
    }
}
