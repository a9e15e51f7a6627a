/*
 * Feeds a RecyclerView of ticket number cells. The list and the clickable flag are fixed at
 * construction, while the style can be swapped later.
 */
package com.evberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evberix.R;
import com.evberix.TicketBox;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.TicketNumberDTO;

import java.util.ArrayList;

/**
 * There is one cell per ticket number, each drawn by TicketBox with the given style and clickable
 * flag.
 */
public class TicketNumberAdapter extends RecyclerView.Adapter<TicketNumberAdapter.TicketNumberViewHolder> {
    private Context context;
    private ArrayList<TicketNumberDTO> numbers;
    private boolean clickable;
    private FTicket ticket = new FTicket();


    public TicketNumberAdapter(Context context, ArrayList<TicketNumberDTO> numbers, boolean clickable, FTicket ticket) {
        // A null style keeps the default empty FTicket.
        if (ticket != null) this.ticket = ticket;
        this.numbers = numbers;
        this.clickable = clickable;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(TicketNumberViewHolder holder, int position) {
        TicketNumberDTO dto = numbers.get(position);
        holder.ticketBox.bind(dto, clickable, ticket);
    }

    /**
     * A null style is ignored and causes no redraw; any other style redraws every cell with it.
     */
    public void setTicket(FTicket ticket) {
        if (ticket != null) {
            this.ticket = ticket;
            notifyDataSetChanged();
        }
    }

    @Override
    public TicketNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.tambola_ticket_no_item, parent, false);
        return new TicketNumberViewHolder(view, context);
    }

    public static class TicketNumberViewHolder extends RecyclerView.ViewHolder {
        TicketBox ticketBox;

        public TicketNumberViewHolder(View itemView, Context context) {
            super(itemView);
            ticketBox = itemView.findViewById(R.id.ticket_box);
        }
    }
}
