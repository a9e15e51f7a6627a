/*
 * Lists one row per player from the game's player-to-ticket map and lets the user edit, save or
 * delete each player's ticket count. Rows are addressed by insertion position. onBindViewHolder
 * finds the key with getKeyAt and writes the position into the ids of the row's clickable views.
 * Click handlers read that id back and call either this adapter, through PlayerGroupListener, or
 * the outside GroupActionListener. Per-row edit state lives in groupStates, which setGameData
 * rebuilds from the map; edits change only that state until onSave passes the count outward
 * through onCountSet. Each of these changes redraws the whole list.
 */
package com.evberix.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.R;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PlayerGroupAdapter extends RecyclerView.Adapter<PlayerGroupAdapter.PlayerGroupViewHolder>
        implements PlayerGroupListener {
    private Context context;
    /**
     * Maps player name to tickets, in the order rows appear. setGameData replaces it wholesale,
     * and it becomes null when setGameData is given null.
     */
    private LinkedHashMap<String, PlayerTicketDTO> playerTickets;
    private final GroupActionListener listener;
    /**
     * Only handed on to the view holders.
     */
    private GameTicketViewModel actionHandler;
    /**
     * Read here only for its is_locked flag.
     */
    private GameOfflineDTO gameData;

    // Returns the key at the given insertion-order position, or null if out of range.
    public static String getKeyAt(LinkedHashMap<String, PlayerTicketDTO> m, int pos) {
        // Walks the keys in order, so the cost grows with pos. The counter starts at -1 so that
        // the first key matches pos 0. A negative pos never matches and yields null.
        int counter = -1;
        for (String key : m.keySet()) {
            counter++;
            if (counter == pos) {
                return key;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null map, as after setGameData(null), shows an empty list.
        if (playerTickets == null) {
            return 0;
        }
        return playerTickets.size();
    }

    @Override
    public void onSave(int pos) {
        GroupState state = getGroupState(pos);
        state.editing = false;
        listener.onCountSet(pos, state.ticketCount);
        notifyDataSetChanged();
    }

    @Override
    public void onCountChanged(int pos, boolean increase) {
        GroupState state = getGroupState(pos);
        if (increase) {
            // Keeps the count within 0..12. At 12 a plus tap leaves 12, and at 0 a minus tap
            // leaves 0; the list is redrawn either way.
            if (state.ticketCount < 12) {
                state.ticketCount++;
            }
        } else {
            if (state.ticketCount > 0) {
                state.ticketCount--;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PlayerGroupAdapter.PlayerGroupViewHolder holder,
                                 int position) {
        // Without game data, rows are treated as unlocked.
        boolean is_locked =false;
        if(gameData!=null) is_locked = gameData.is_locked;
        System.out.println("mTicketGroupList size " + playerTickets.size() + " pos "+position);
        // The key comes from this row's place in playerTickets, and the state is then looked up by
        // that key in groupStates.
        String key = getKeyAt(playerTickets, position);
        PlayerTicketDTO dto = playerTickets.get(key);
        GroupState state = groupStates.get(key);

        ArrayList<TicketTamGenDTO> ticket_list = dto.ticket_list;
        // Each clickable view carries its row position as its id, and the click handlers read it
        // back with getId. Rebinding a recycled holder overwrites the id with the new position.
        holder.rootView.setId(position);
        holder.deleteIcon.setId(position);
        holder.plusButton.setId(position);
        holder.minusButton.setId(position);
        holder.saveIcon.setId(position);
        holder.editIcon.setId(position);
        // The delete prompt names this row's player from the map now shown, not the one the
        // holder was made with.
        holder.playerTickets = playerTickets;


        // Every visibility is set from scratch first, because a recycled holder still shows
        // whatever its previous row left. The later blocks then override in order: edit mode,
        // count, lock, deleted.
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.notActiveText.setVisibility(View.GONE);
        holder.headerText.setPaintFlags(holder.headerText.getPaintFlags() |
                Paint.LINEAR_TEXT_FLAG);
        holder.plusMinusText.setText("" + state.ticketCount);
        holder.ticketCountText.setText("" + dto.num_ticket);
        holder.plusMinusText.setVisibility(View.VISIBLE);
        holder.ticketCountText.setVisibility(View.VISIBLE);
        holder.minusButton.setVisibility(View.VISIBLE);
        holder.plusButton.setVisibility(View.VISIBLE);
        holder.editLayout.setVisibility(View.GONE);
        holder.editIcon.setVisibility(View.VISIBLE);
        if (state.editing) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.GONE);
        }

        // A zero count on an unlocked game offers delete instead of save. For example, count 0
        // shows the delete icon and count 3 shows save.
        if (state.ticketCount == 0&&!is_locked) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.saveIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.saveIcon.setVisibility(View.VISIBLE);
        }
        // Shows the id range from the first and last entries. Ids 5, 6, 7 give "3 Tickets ( 5 - 7
        // )", a single ticket 5 gives "( 5 - 5 )", and an empty list gives "0 Tickets generated".
        if (ticket_list.size() > 0) {
            String first_id = "" + ticket_list.get(0).ticketId;
            String last_id = first_id;
            if (ticket_list.size() > 1) {
                last_id = "" + ticket_list.get(ticket_list.size() - 1).ticketId;
            }
            holder.numTicketsText.setText(ticket_list.size() + " Tickets ( " + first_id + " - " + last_id + " )");
        } else {
            holder.numTicketsText.setText(ticket_list.size() + " Tickets " + "generated");
        }
        // Numbering is 1-based: position 0 with key A shows "1. A".
        holder.headerText.setText("" + (position + 1) + ". " + key);
        // Clearing all paint flags removes any strike-through a recycled holder kept from a
        // deleted row. The deleted block below adds it back when needed.
        holder.headerText.setPaintFlags(0);
        holder.numTicketsText.setTextColor(Color.RED);
        // A locked game hides the counter controls and save, always shows delete, and colours the
        // ticket summary green instead of red.
        if(is_locked){
            holder.plusMinusText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.saveIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.numTicketsText.setTextColor(Color.parseColor("#2e7d32"));
            holder.ticketCountText.setVisibility(View.GONE);
        }
        // Runs last, so a deleted player loses every control, including the delete icon the lock
        // block turned on. Only the not-active label stays.
        if (dto.is_deleted) {
            holder.notActiveText.setVisibility(View.VISIBLE);
            holder.headerText.setPaintFlags(holder.headerText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.notActiveText.setVisibility(View.VISIBLE);
            holder.plusMinusText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row states from scratch. Each player starts out of edit mode with its stored
     * num_ticket as the count, so unsaved edits are dropped. States are keyed by dto.name and
     * added in the map's iteration order, which getGroupState relies on for positions.
     */
    public void setGameData(GameOfflineDTO data) {
        this.gameData = data;
        this.playerTickets = data == null ? null : data.getAllPlayerHashList();
        groupStates.clear();
        if (playerTickets != null) {
            for (String key : playerTickets.keySet()) {
                PlayerTicketDTO dto = playerTickets.get(key);
                groupStates.put(dto.name, new GroupState(false, dto.num_ticket));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PlayerGroupAdapter.PlayerGroupViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        // The holder receives the map current at creation; onBindViewHolder swaps in the current
        // map on each bind.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.player_group_ticket_list_item, parent, false);
        return new PlayerGroupViewHolder(itemView, context, actionHandler, listener,
                playerTickets, this);
    }

    @Override
    public void onEdit(int pos) {
        GroupState state = getGroupState(pos);
        state.editing = true;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views and wires their clicks once. Every handler takes its row position
     * from the clicked view's id, which is set at bind.
     */
    public static class PlayerGroupViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final AppCompatTextView headerText;
        public final AppCompatTextView numTicketsText;
        public final AppCompatTextView notActiveText;
        public final ImageView deleteIcon;
        private ImageView plusButton;
        private ImageView minusButton;
        private ImageView editIcon;
        private ImageView saveIcon;
        private TextView plusMinusText;
        private TextView ticketCountText;
        private RelativeLayout editLayout;
        /**
         * Used only to name the player in the delete prompt.
         */
        private LinkedHashMap<String, PlayerTicketDTO> playerTickets;
        private PlayerGroupListener groupListener;
        private final GroupActionListener listener;

        public PlayerGroupViewHolder(View rootView, Context context,
                                     GameTicketViewModel actionHandler
                , final GroupActionListener listener
                , LinkedHashMap<String, PlayerTicketDTO> playerTickets,
                                     PlayerGroupListener groupListener) {
            super(rootView);
            this.rootView = rootView;
            this.playerTickets = playerTickets;
            this.groupListener = groupListener;
            this.listener = listener;
            headerText = rootView.findViewById(R.id.header_txt);
            numTicketsText = rootView.findViewById(R.id.num_ticket_txt);
            notActiveText = rootView.findViewById(R.id.not_active_txt);
            plusButton = rootView.findViewById(R.id.plus_btn);
            minusButton = rootView.findViewById(R.id.minus_btn);
            saveIcon = rootView.findViewById(R.id.save_icon);
            editIcon = rootView.findViewById(R.id.edit_icon_btn);
            plusMinusText = rootView.findViewById(R.id.plus_minus_txt);
            ticketCountText = rootView.findViewById(R.id.num_tickets);
            editLayout = rootView.findViewById(R.id.edit_layout);
            deleteIcon = rootView.findViewById(R.id.delete_icon);

            // Delete asks for confirmation first; the other buttons act at once.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    confirmDelete(context, pos);
                }
            });
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    PlayerGroupViewHolder.this.groupListener.onEdit(pos);
                }
            });
            saveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    PlayerGroupViewHolder.this.groupListener.onSave(pos);
                }
            });
            // An empty listener still makes the view clickable, so taps on the count text are
            // consumed here instead of reaching the row's onItemClick.
            plusMinusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    PlayerGroupViewHolder.this.groupListener.onCountChanged(pos, true);
                }
            });
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    PlayerGroupViewHolder.this.groupListener.onCountChanged(pos, false);
                }
            });
            // A tap elsewhere on the row reports the position, read from the root view's id, to
            // the outside listener.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = view.getId();
                    PlayerGroupViewHolder.this.listener.onItemClick(pos);
                }
            });
            // Like the count text, this swallows taps inside the edit area so they do not trigger
            // the row click.
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }

        private void confirmDelete(Context context, int pos) {
            // The key names the tapped row's player in the prompt, from the map the last bind handed
            // over. onDelete still receives the position.
            String key = getKeyAt(playerTickets, pos);
            // OK hands the position to onDelete; cancel closes the dialog with no action.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage("Do You Want to delete Ticket Of \n" + key + " ?");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    PlayerGroupViewHolder.this.listener.onDelete(pos);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Holds per-row edit state in the same order as playerTickets. Only setGameData fills it, so
     * it stays empty until that is called.
     */
    private LinkedHashMap<String, GroupState> groupStates;

    /**
     * Returns the state at the given insertion position, or null when pos is past the end. Like
     * getKeyAt, the cost grows with pos.
     */
    public GroupState getGroupState(int pos) {
        int counter = -1;
        for (String key : groupStates.keySet()) {
            counter++;
            GroupState state = groupStates.get(key);
            if (counter == pos) {
                return state;
            }
        }
        return null;
    }

    /**
     * Outside callbacks, all addressed by row position rather than player name.
     */
    public interface GroupActionListener {
        void onDelete(int position);

        void onCountSet(int position, int count);

        void onItemClick(int position);
    }

    /**
     * Unsaved per-row state: whether the edit controls show, and the count being adjusted.
     */
    public class GroupState {
        public boolean editing = false;
        public int ticketCount = 1;

        public GroupState(boolean editing, int ticketCount) {
            this.editing = editing;
            this.ticketCount = ticketCount;
        }
    }

    /**
     * The map passed here feeds getItemCount and binding, but groupStates starts empty.
     * setGameData must run before rows bind so that every row finds its state.
     */
    public PlayerGroupAdapter(Context context,
                              GameTicketViewModel actionHandler,
                              LinkedHashMap<String, PlayerTicketDTO> playerTickets, boolean editable, final GroupActionListener listener) {
        this.listener = listener;
        this.playerTickets = playerTickets;
        groupStates = new LinkedHashMap<>();
        this.context = context;
        this.actionHandler = actionHandler;

    }
}
