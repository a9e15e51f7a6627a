/*
 * Shows stored offline games in a RecyclerView, one row per game with its name, player count and
 * ticket count. The activity hands in an empty list, then pushes each database update through
 * setGames, which refills that same list without blank-named games and redraws. Binding stores the
 * row position as the view id of the row and its delete icon, and the holder's click handlers read
 * that id back to pick the game from the list. A row tap goes to the listener; a delete tap asks
 * for confirmation, then deletes through the view model.
 */
package com.evberix.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.R;
import com.evberix.TextUtils;
import com.evberix.db.GameOffline;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder>{
    /**
     * Owned by the adapter once passed in: setGames clears and refills this same list object, and
     * both click handlers index into it by position.
     */
    private List<GameOffline> games;
    Context context;
    private final OnGameClickListener listener;
    private final GameViewModel viewModel;
    public interface OnGameClickListener {
        void onGameClick(GameOffline game);
    }
    public GameListAdapter(Context context, ArrayList<GameOffline> games, OnGameClickListener listener,GameViewModel viewModel) {
        this.listener = listener;
        this.games = games;
        this.context = context;
        this.viewModel=viewModel;

    }
    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(final GameViewHolder holder, final int listPosition) {
        GameOffline item=games.get(listPosition);
        // Records the bound game's fields in the Crashlytics log, so they are sent along with any
        // later crash report.
        com.crashlytics.android.Crashlytics.log( "game name is "+item.name+" player "+item.numPlayer+" tickets "+item.numTicket+" data "+item.data+" id "+item.gameId);
        // The list position is kept as the view id and read back by the click listeners.
        holder.itemView.setId(listPosition);
        // Appending an empty string turns the int count into text; passing the int itself would be
        // taken as a string resource id.
        holder.playersText.setText(item.numPlayer+"");
        holder.ticketsText.setText(item.numTicket+"");
        holder.headerText.setText(item.name.toUpperCase());
        holder.deleteIcon.setId(listPosition);


    }

    public void setGames(List<GameOffline> allGames) {
        games.clear();
        for(int a=0;a<allGames.size();a++)
        {
            // Games with a blank name are skipped, so the adapter can hold fewer rows than the
            // database returned.
            if(!TextUtils.isBlank(allGames.get(a).name))
            {
                games.add(allGames.get(a));
            }
        }
        // Redraws every row, since the whole list was replaced.
        notifyDataSetChanged();
    }
    @Override
    public GameListAdapter.GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for its layout params but without attaching, because
        // RecyclerView attaches the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.game_offline_list_item,parent,false);
        return new GameViewHolder(view,context);

    }




    public class GameViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView headerText;


        public final AppCompatTextView playersText;
        public final AppCompatTextView ticketsText;
        public final View itemView;
        public final ImageView deleteIcon;

        public GameViewHolder(View itemView, final Context context) {
            super(itemView);
            this.itemView = itemView;
            headerText = itemView.findViewById(R.id.header_txt);
            playersText=itemView.findViewById(R.id.num_players_value);
            ticketsText=itemView.findViewById(R.id.num_tickets_value);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int position = v.getId();

                    showDeleteConfirmation(context,position);
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int position = v.getId();

                    // Reads the position stored at bind time and hands the game at that position
                    // to the activity.
                    listener.onGameClick(games.get(position));


                }
            });



        }
        private void showDeleteConfirmation(Context context,int position)
        {
             // The game is captured when the dialog opens, so OK deletes the game named in the
             // message.
             final GameOffline game=games.get(position);
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Do You Want to delete Game \n"+game.name+" ?");
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                            // Without a view model, OK only closes the dialog.
                            if(viewModel!=null)
                            {
                                viewModel.deleteGame(game);
                            }


                }
            });
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.show();
        }



    }


}
