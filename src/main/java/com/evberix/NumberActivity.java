/*
 * Host-side screen for one offline game. NumberGeneratorScreen draws the 1–90 board and calls
 * numbers, while an end-side drawer lists every player's ticket with a search box and a share
 * button. The game_id extra selects a GameOffline row. Each delivered row is parsed from its JSON
 * into a GameOfflineDTO that feeds the board, the ticket style and the ticket list. As the board's
 * listener, the activity saves each called number through the view model, shares board and ticket
 * images as PNG through a FileProvider, and toggles the drawer. Without a game_id it finishes at
 * once.
 */
package com.evberix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.adapter.TambolaTicketAdapter;
import com.evberix.db.GameOffline;
import com.evberix.listener.NumberGridListener;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.NumberGridDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NumberActivity extends AppCompatActivity implements NumberGridListener {

    private AppCompatButton shareButton;
    private LinearLayout ticketContainer;
    private AppCompatButton backButton;
    private DrawerLayout drawerLayout;
    private RecyclerView ticketRecycler;
    private GameTicketViewModel gameViewModel;
    FirebaseAnalytics analytics;
    private TambolaTicketAdapter ticketAdapter;
    private AppCompatEditText searchField;
    /**
     * Latest game row from the observer; null until the first delivery, and it is the object
     * passed to the view model when a number is called.
     */
    private GameOffline gameEntity;
    /**
     * Style used when drawing shareable cards; it starts as a default FTicket and is replaced only
     * when the game data carries one.
     */
    private FTicket fTicket = new FTicket();
    /**
     * Full ticket list of all players; filterTickets searches it and refreshTicketList redraws
     * from it.
     */
    ArrayList<TicketTamGenDTO> ticketList;

    NumberGeneratorScreen numberScreen;

    private void observeGame(final int gameId, String gameName) {
        // On every delivery the JSON in the row's data field is parsed again. A null row or a null
        // parse result leaves the screen as it was; otherwise the board and ticket list are
        // rebuilt from the new data.
        gameViewModel.loadGame(gameId).observe(this, new Observer<GameOffline>() {

            @Override
            public void onChanged(GameOffline gameOffline) {
                System.out.println(gameId + " dev observer called " + gameOffline);
                if (gameOffline != null) {
                    gameEntity = gameOffline;
                    GameOfflineDTO gameOfflineDTO = JsonHelper.getInstance().fromJson(gameEntity.data, GameOfflineDTO.class);
                    if (gameOfflineDTO == null) {
                        return;
                    }

                    if(gameOfflineDTO.f_ticket != null) {
                        fTicket = gameOfflineDTO.f_ticket;
                    }

                    numberScreen.setNumberGridData(gameOfflineDTO.numberGridData);
                    setPlayerTickets(gameOfflineDTO.getAllPlayerHashList());
                }
            }
        });
    }

    private void filterTickets(String term) {
        // term arrives trimmed and lower-cased. Each comma-separated piece keeps a ticket whose id
        // equals the piece as a number, or whose lower-cased player name starts with it, so "12,
        // ra" keeps ticket 12 and every player whose name begins with "ra". Pieces are checked per
        // ticket, so a ticket matched by two pieces is added twice.
        String[] search = term.split(",");
        shareButton.setVisibility(View.GONE);
        // A blank search restores the full list, which also decides again whether sharing is
        // possible.
        if(TextUtils.isBlank(term)) {
            refreshTicketList();
            return;
        }

        ArrayList<TicketTamGenDTO> filteredList = new ArrayList<>();
        for(int index = 0 ; index< ticketList.size(); index++) {
            TicketTamGenDTO ticket = ticketList.get(index);

            for(int idx=0; idx < search.length;idx++) {
                String searchTerm = search[idx].trim();

                if (TextUtils.isBlank(searchTerm)) {
                    continue;
                }

                int ticketNo = TextUtils.parseIntOrZero(searchTerm);
                int matchIndex = ticket.gamePlayerName.toLowerCase().indexOf(searchTerm);
                if (ticket.ticketId == ticketNo || matchIndex == 0) {
                    filteredList.add(ticket);
                }
            }
        }

        shareButton.setVisibility(View.GONE);
        // Only one to 12 matches are drawn into the shareable container and make the share
        // button visible, as an empty container has no size to draw. The recycler always gets the
        // full filtered list.
        if (!filteredList.isEmpty() && filteredList.size() <= 12) {
            shareButton.setVisibility(View.VISIBLE);
            renderTickets(filteredList);
        }
        ticketAdapter.setData(filteredList, gameEntity);
    }

    private void renderTickets(ArrayList<TicketTamGenDTO> filteredList) {
        // Rebuilds the share container from scratch. Each ticket becomes an inflated card with its
        // delete icon hidden, drawn in fTicket's style. Tickets not marked valid are faded to 20%
        // opacity.
        ticketContainer.removeAllViews();
        if (TextUtils.isEmptyList(filteredList)) {
            return;
        }

        for(int index = 0 ; index < filteredList.size() ; index++) {
            TicketTamGenDTO ticket = filteredList.get(index);
            View card = LayoutInflater.from(this).inflate(R.layout.tambola_ticket_item_new, null);
            TicketView ticketView = card.findViewById(R.id.ticket_view);
            ImageView deleteIcon = card.findViewById(R.id.delete_icon);

            deleteIcon.setVisibility(View.GONE);

            ticketView.bind(ticket, false, fTicket);
            ticketView.setTicketNumber(ticket);

            card.setAlpha(1.0f);
            if(!ticket.isValid) {
                card.setAlpha(0.2f);
            }
            ticketContainer.addView(card);
        }
    }

    private void setPlayerTickets(LinkedHashMap<String, PlayerTicketDTO> allPlayerHashList) {
        // Flattens the per-player map into one list through the view model's static helper and
        // redraws from it.
        ticketList = GameTicketViewModel.collectTickets(allPlayerHashList);
        refreshTicketList();
    }

    private void refreshTicketList() {
        // Only 1 to 12 tickets are drawn into the share container and enable sharing. With 13 or
        // more, the container keeps whatever cards it last held while the share button stays
        // hidden; the recycler always gets the whole list.
        shareButton.setVisibility(View.GONE);
        if (!ticketList.isEmpty() && ticketList.size() <= 12) {
            shareButton.setVisibility(View.VISIBLE);
            renderTickets(ticketList);
        }
        ticketAdapter.setData(
                ticketList,
                gameEntity
        );
    }

    @Override
    public void onNumberGridChanged(int number, NumberGridDTO dto) {
        // Called by the board after each number's 2-second reveal; gameEntity is whatever the
        // observer last delivered.
        gameViewModel.applyNumberGrid(gameEntity, number, dto);
    }

    /**
     * Writes the bitmap as a lossless PNG to files/images/temp.png, deleting any old copy first,
     * then offers it through a chooser as a FileProvider content URI. The authority string has to
     * match the app's declared provider, or getUriForFile throws and the exception is only
     * printed.
     */
    public void shareBitmap(Bitmap bitmap) {
        try {
            File cachePath = new File(NumberActivity.this.getFilesDir(), "images");
            cachePath.mkdir(); // don't forget to make the directory
            final File file = new File(cachePath, "temp.png");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            analytics.logEvent("share_result_tickets", null);

            // onBoardImageReady uses the same file path, so board and ticket shares overwrite each
            // other.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.evberix.imagePicker.provider", file));
            share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            NumberActivity.this.startActivity(Intent.createChooser(share, "Share"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBoardImageReady(Bitmap bitmap, int lastNumber) {
        try {
            File cachePath = new File(NumberActivity.this.getFilesDir(), "images");
            cachePath.mkdir(); // don't forget to make the directory
            final File file = new File(cachePath, "temp.png");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.evberix.imagePicker.provider", file));
            share.putExtra(Intent.EXTRA_TEXT, lastNumber == -1 ? "Start Of The Game \ud83d\ude0a\nNo Number Called Yet.\nPlease Find The Board.\nAll The Best For Your Game\ud83d\udc4d" : " " + lastNumber + " is the Last Number called.");
            share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            NumberActivity.this.startActivity(Intent.createChooser(share, "Share"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewTicketResult() {
        // Toggles the end-side drawer. It is locked closed, which blocks swipes but not
        // programmatic opening, so this toggle and the back button are how it moves.
        if(drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(GravityCompat.END);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
        analytics = FirebaseAnalytics.getInstance(this);
        numberScreen = findViewById(R.id.number_screen);

        ticketRecycler = findViewById(R.id.ticket_list);
        ticketContainer = findViewById(R.id.player_ticket_container);

        final NestedScrollView ticketScroll = findViewById(R.id.player_ticket_list);
        // INVISIBLE keeps the scroll view laid out, so the ticket container inside still has a
        // size and can be drawn to a bitmap for sharing.
        ticketScroll.setVisibility(View.INVISIBLE);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the container at its current laid-out size; refreshTicketList and
                // filterTickets show this button only after putting 1 to 12 cards in it.
                Bitmap bitmap = Bitmap.createBitmap(ticketContainer.getWidth(), ticketContainer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                ticketContainer.draw(canvas);
                shareBitmap(bitmap);
            }
        });

        searchField = findViewById(R.id.search_txt);
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the filter with the text trimmed and lower-cased, to match
                // the lower-cased player names.
                filterTickets(s.toString().trim().toLowerCase());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // ticketList starts empty, so refreshing works before any game arrives. The adapter is
        // given gameEntity while it is still null.
        ticketList = new ArrayList<>();
        gameViewModel = ViewModelProviders.of(this).get(GameTicketViewModel.class);
        ticketAdapter = new TambolaTicketAdapter(this,gameViewModel, ticketList, false, gameEntity, true);
        ticketRecycler.setLayoutManager(new LinearLayoutManager(this));
        ticketRecycler.setAdapter(ticketAdapter);

        numberScreen.setNumberGridListener(this);
        // -1 is the default when game_id is absent, and such a launch finishes without observing
        // anything.
        final int gameId = getIntent().getIntExtra("game_id", -1);
        String gameName = getIntent().getStringExtra("game_name");
        if (gameId == -1) {
            finish();
        } else {
            observeGame(gameId, gameName);
        }
    }
}
