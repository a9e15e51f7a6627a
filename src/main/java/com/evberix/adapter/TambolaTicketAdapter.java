/*
 * Shows a game's tickets as full ticket grids, each drawn by TicketView in the ticket style taken
 * from the game's stored data. setData supplies the tickets and the game record, and parses the
 * record's JSON to pick up that style. When enabled at holder creation, a delete icon on each
 * ticket opens a confirmation whose OK asks the view model to invalidate that ticket. Invalid
 * tickets are drawn faded.
 */
package com.evberix.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.JsonHelper;
import com.evberix.R;
import com.evberix.TextUtils;
import com.evberix.TicketView;
import com.evberix.db.GameOffline;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import java.util.ArrayList;

public class TambolaTicketAdapter extends RecyclerView.Adapter<TambolaTicketAdapter.TambolaTicketViewHolder> {
    private Context context;
    public ArrayList<TicketTamGenDTO> tickets;
    private boolean clickable;
    GameOffline gameEntity;
    /**
     * The style used for every ticket. It is replaced only when parsed game data carries an
     * f_ticket; otherwise the last one stays.
     */
    private FTicket ticket = new FTicket();

    public TambolaTicketAdapter(Context context
            , GameTicketViewModel actionHandler
            , ArrayList<TicketTamGenDTO> tickets
            , boolean clickable
            , GameOffline gameEntity
            , boolean showDelete) {
        this.gameEntity = gameEntity;
        this.tickets = tickets;
        this.context = context;
        this.clickable = clickable;
        this.showDelete = showDelete;
        this.actionHandler = actionHandler;
    }

    private GameOfflineDTO gameData;

    private void confirmDelete(Context context, int pos) {
        // The ticket is captured when the dialog opens, so OK acts on that ticket even if the list
        // is replaced meanwhile.
        final TicketTamGenDTO item = tickets.get(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("Do You Want to delete Ticket \n"
                + item.gamePlayerName + " " + item.getDisplayTicketNumber());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Without a view model or a game record, the OK button does nothing.
                if (actionHandler != null && gameEntity != null) {
                    actionHandler.invalidateTicket(gameEntity, item);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmptyList(tickets)) return 0;
        return tickets.size();
    }


    /**
     * Read only when holders are created, so changing it later does not affect existing holders.
     */
    boolean showDelete;
    private GameTicketViewModel actionHandler;

    @Override
    public void onBindViewHolder(TambolaTicketViewHolder holder, int position) {
        TicketTamGenDTO dto = tickets.get(position);
        holder.ticketView.bind(dto, clickable, ticket);
        holder.ticketView.setTicketNumber(dto);
        // Alpha is reset on each bind because a recycled holder keeps the faded look of a previous
        // invalid ticket.
        holder.ticketView.setAlpha(1f);
        // The delete click reads this id back as the ticket's position.
        holder.deleteIcon.setId(position);
        if (!dto.isValid) {
            holder.ticketView.setAlpha(0.2f);
        }
    }

    public void setData(ArrayList<TicketTamGenDTO> tickets, GameOffline gameEntity) {
        this.tickets = tickets;
        this.gameEntity = gameEntity;
        // A null game record keeps the previous game data and style; only the ticket list changes.
        if (gameEntity != null) {
            this.gameData = JsonHelper.getInstance().fromJson(this.gameEntity.data,
                    GameOfflineDTO.class);
            // When parsing yields null, the new tickets are still redrawn, with the previous
            // style.
            if (gameData == null) {
                notifyDataSetChanged();
                return;
            }
            if (gameData.f_ticket != null) {
                ticket = gameData.f_ticket;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TambolaTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.tambola_ticket_item_new, parent, false);
        return new TambolaTicketViewHolder(view, context, new OnTicketDeleteListener() {
            @Override
            public void onDelete(int pos) {
                confirmDelete(context, pos);
            }
        }, showDelete);
    }

    public interface OnTicketDeleteListener {
        void onDelete(int position);
    }

    public static class TambolaTicketViewHolder extends RecyclerView.ViewHolder {
        TicketView ticketView;
        ImageView deleteIcon;
        boolean showDelete;
        OnTicketDeleteListener listener;

        public TambolaTicketViewHolder(View itemView, Context context,
                                       OnTicketDeleteListener listener, boolean showDelete) {
            super(itemView);
            this.showDelete = showDelete;
            this.listener = listener;
            ticketView = itemView.findViewById(R.id.ticket_view);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            // Visibility is decided once here, not on each bind.
            if (!this.showDelete) {
                deleteIcon.setVisibility(View.GONE);
            }
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    TambolaTicketViewHolder.this.listener.onDelete(pos);
                }
            });


        }
    }
}
