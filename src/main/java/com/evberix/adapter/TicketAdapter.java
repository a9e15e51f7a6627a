/*
 * Offers ticket styles to choose from. Each row previews one FTicket style on a sample ticket from
 * RemoteConfig, under the current brand name. The select button carries its row position as its id
 * and passes it to OnSelectListener. setTickets and setBrandName each replace their value and
 * redraw every row.
 */
package com.evberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.R;
import com.evberix.RemoteConfig;
import com.evberix.TextUtils;
import com.evberix.TicketView;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.TicketTamGenDTO;

import java.util.ArrayList;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    private Context context;
    public ArrayList<FTicket> tickets;
    private OnSelectListener listener;
    private String brandName;

    public TicketAdapter(Context context, ArrayList<FTicket> tickets, OnSelectListener listener, String brandName) {
        this.tickets = tickets;
        this.context = context;
        this.listener = listener;
        this.brandName = brandName;
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmptyList(tickets)) return 0;
        return tickets.size();
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        FTicket ticket = tickets.get(position);
        // Writes the brand into the list's own FTicket object on each bind, so after setBrandName
        // every redrawn row carries the new name.
        ticket.brand_name = brandName;

        // Boxes at indices 10 and 14 are marked selected before drawing, so the sample must have
        // at least 15 boxes.
        TicketTamGenDTO dto = RemoteConfig.getInstance().createSampleTicket();
        dto.boxArr.get(10).isSelected = true;
        dto.boxArr.get(14).isSelected = true;
        holder.ticketView.bind(dto, false, ticket);




        holder.ticketView.setTicketNumber(dto);
        holder.ticketView.setAlpha(1f);
        holder.selectButton.setId(position);
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
        notifyDataSetChanged();
    }

    public void setTickets(ArrayList<FTicket> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_fticket_item, parent, false);
        return new TicketViewHolder(view, context, listener);
    }

    public interface OnSelectListener {
        void onSelect(int pos);
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        TicketView ticketView;
        ImageView deleteIcon;
        AppCompatButton selectButton;
        OnSelectListener listener;

        public TicketViewHolder(View itemView, Context context, OnSelectListener listener) {
            super(itemView);
            this.listener = listener;
            ticketView = itemView.findViewById(R.id.ticket_view);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            selectButton = itemView.findViewById(R.id.select_btn);
            // Rows here never offer delete, so the icon is always hidden.
            deleteIcon.setVisibility(View.GONE);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's id is the row position set at bind.
                    TicketViewHolder.this.listener.onSelect(view.getId());
                }
            });


        }
    }
}
