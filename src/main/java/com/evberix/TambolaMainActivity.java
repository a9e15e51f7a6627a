/*
 * Drives the screen for one tambola game stored offline. It observes the game record through
 * GameTicketViewModel, parses its JSON data into GameOfflineDTO and, on each change, redraws the
 * header counts, the player list and the button visibility. Player actions such as adding,
 * deleting, recounting, regenerating or resetting go to the view model, and their result comes
 * back through the same observer instead of being applied to the views here. Tapping a player
 * fills a ticket panel and stores that player's name, ticket string and count in fields that the
 * image, QR and link sharing paths read later.
 */
package com.evberix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.adapter.PlayerGroupAdapter;
import com.evberix.billing.BillingActivity;
import com.evberix.db.GameOffline;
import com.evberix.offline.PlayerInfo;
import com.evberix.offline.PlayerMerger;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.fbranding.Plan;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Receives player-row callbacks from PlayerGroupAdapter as its GroupActionListener, so list taps,
 * deletes and count changes all arrive here and are forwarded to the view model.
 */
public class TambolaMainActivity extends AppCompatActivity implements PlayerGroupAdapter.GroupActionListener
{
    PlayerGroupAdapter ticketAdapter;
    RelativeLayout ticketContainerLayout;
    RelativeLayout bottomBar;
    LinearLayout playerTicketContainer;
    RelativeLayout ticketScreenLayout;
    NumberGeneratorScreen numberScreen;
    AlertDialog dialog;
    /**
     * Latest record delivered by the game observer. It stays null until the first delivery, which
     * is why the button handlers and adapter callbacks check it before acting.
     */
    private GameOffline currentGame;
    /**
     * Ticket count typed into the dialog. The text watcher sets it only when the value is at most
     * 12 and zeroes it otherwise. It is cleared after a player is created and each time the
     * add-player dialog opens.
     */
    private int numTicketsToGenerate = 0;

    RecyclerView playerTicketList;
    AppCompatButton createTicketButton;
    AppCompatButton startGameButton;
    AppCompatButton exitGameButton;
    AppCompatButton generateTicketsButton;
    AppCompatButton shareTicketImageButton;
    AppCompatButton shareTicketQrButton;
    AppCompatButton shareTicketLinkButton;

    private ImageView qrImage;
    private ProgressBar progressBar;
    private EditText numTicketsInput;
    private EditText playerNameInput;
    private TextView plusMinusText;
    private TextView startWithLabel;
    private TextView howManyTicketText;
    private ImageView plusButton;
    private ImageView minusButton;
    private View plusMinusLayout;

    AppCompatButton discardButton;
    AppCompatButton soldButton;
    AppCompatButton createButton;
    AppCompatButton shareQrButton;
    AppCompatButton cancelQrButton;
    AppCompatButton resetGameButton;
    AppCompatButton premiumButton;
    RelativeLayout buttonBar;
    RelativeLayout ticketsGeneratedLayout;
    RelativeLayout howManyLayout;
    TextView errorText;
    TextView scanText;
    AppCompatTextView gameHeaderText;
    AppCompatTextView numPlayerText;
    AppCompatTextView numTicketText;
    View gameHeaderLayout;
    FirebaseAnalytics analytics;

    /**
     * Name of the player whose tickets were last shown; the share texts and the QR caption
     * upper-case it.
     */
    String playerName="";
    /**
     * Ticket count of the player last shown, kept as text because it is only ever joined into
     * share and caption messages.
     */
    String ticketCountText="";

    private GameTicketViewModel ticketViewModel;

    /**
     * Encoded ticket string of the player last shown. It is the payload for both the QR code and
     * the dynamic link, so it must be set by showPlayerTickets before either share button is
     * useful.
     */
    String ticketString ="";

    /**
     * Keeps currentGame in step with the stored record for gameId and rebinds the UI on each
     * emission. When nothing is stored for that id and a non-blank name was passed, it asks the
     * view model to open a game under that id and name. bindGame then returns early for the null
     * emission, and the opened record is expected to arrive as a later emission.
     */
    private void observeGame(int gameId, String gameName) {
        ticketViewModel.loadGame(gameId)
                .observe(this, new Observer<GameOffline>()
                {
                    @Override
                    public void onChanged(final GameOffline game)
                    {
                        currentGame = game;
                        if(currentGame == null){
                            if(!TextUtils.isBlank(gameName)){
                                ticketViewModel.openGame(game,gameId,gameName);
                            }
                        }else{
                            currentGame = game;
                        }

                        // Runs for null emissions too, because bindGame does its own null check.
                        bindGame(game);
                    }
                });
    }

    /**
     * Shares the shortened link as plain text headed by the player's name and ticket count. For
     * example, a player "abc" with 3 tickets gives "ABC, Click Below To Get Your 3 Tickets"
     * followed by the link on a new line.
     */
    private void shareLink(Uri linkUri) {

        String shareSub = playerName.toUpperCase()+", Click Below To Get Your "+ticketCountText+" Tickets\n"+linkUri;
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSub);
        Bundle bundle = new Bundle();
        bundle.putInt("success", 1);
        analytics.logEvent("link_shared_wa", bundle);

        startActivity(Intent.createChooser(txtIntent, "Share"));
    }

    /**
     * Fills the ticket panel for one player from a fresh parse of currentGame.data. If the player
     * has no tickets it shows the generate-first error and leaves the panel and the share fields
     * unchanged. Otherwise it records the player's name, ticket string and count for the share
     * paths and inflates one view per ticket in list order.
     */
    private void showPlayerTickets(String name) {

        System.out.println("min version is"+RemoteConfig.getInstance().getMinVersion());
        // Clears the previous player's views first, because child index i must match ticket index
        // i for the delete handler to dim the right view.
        playerTicketContainer.removeAllViews();
        GameOfflineDTO gameOffline = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);

        if(gameOffline == null){
            return;
        }

        FTicket f = gameOffline.f_ticket;

        if(f==null) {
            // With no ticket style in the data, a default FTicket supplies the colours for the
            // delete icons and ticket views.
            f = new FTicket();
        }

        final LinkedHashMap<String, PlayerTicketDTO> players = gameOffline.getAllPlayerHashList();
        System.out.println(name+"validTickets are -->"+players);
        // Looks up by the exact key passed in, which onItemClick takes from the same map, so the
        // entry is expected to exist.
        PlayerTicketDTO playerTicketDTO = players.get(name);
        ArrayList<TicketTamGenDTO> ticketList = playerTicketDTO.ticket_list;
        if (TextUtils.isEmptyList(ticketList)){
            showGenerateFirstError();
            return;
        }

        ticketContainerLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        playerName = name;
        ticketString = playerTicketDTO.ticket_str;
        // Counts every entry of ticketList, including ones shown dimmed as invalid.
        ticketCountText = ticketList.size() + "";

        for (int i = 0; i< ticketList.size(); i++) {
            TicketTamGenDTO ticketTamGenDTO = ticketList.get(i);
            View ticketLinearLayout = LayoutInflater.from(this).inflate(R.layout.tambola_ticket_item_new, null);
            TicketView ticketItem = ticketLinearLayout.findViewById(R.id.ticket_view);
            ImageView deleteIcon = ticketLinearLayout.findViewById(R.id.delete_icon);
            deleteIcon.setColorFilter(f.getPlayerTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            // The icon's view id is set to its ticket index. The click handler reads it back as
            // the ticket position, and setDeleteIconsHidden finds the icon of child i by looking
            // up id i.
            deleteIcon.setId(i);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TambolaMainActivity.this);
                    builder.setTitle("Delete Ticket ?");
                    builder.setMessage("Are You Sure? Do You Want To Delete This Ticket?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Dims the ticket only when the view model reports that it was
                            // invalidated, so a refused delete leaves the panel as it was. The
                            // dimming is applied here directly, without rebuilding the panel.
                            if (ticketViewModel.invalidatePlayerTicket(currentGame, name, v.getId())) {
                                System.out.println("id is " + v.getId());
                                playerTicketContainer.getChildAt(v.getId()).setAlpha(0.2f);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            });
            ticketItem.bind(ticketTamGenDTO, false,f);
            ticketItem.setTicketNumber(ticketTamGenDTO);

            deleteIcon.setVisibility(View.VISIBLE);
            ticketLinearLayout.setAlpha(1f);
            // Tickets already marked invalid keep their place in the list but are drawn at 20%
            // opacity, the same look a fresh delete gives.
            if(!ticketTamGenDTO.isValid){
                ticketLinearLayout.setAlpha(0.2f);
            }
            playerTicketContainer.addView(ticketLinearLayout);
        }
    }

    /**
     * Shows or hides every delete icon in the ticket panel. It finds each one by the index-based
     * id given to it in showPlayerTickets, and children without such an icon are skipped.
     */
    private void setDeleteIconsHidden(boolean hide)
    {
        if(playerTicketContainer !=null)
        {
            for (int i = 0; i < playerTicketContainer.getChildCount(); i++)
            {
                View ticketLinearLayout = playerTicketContainer.getChildAt(i);
                ImageView deleteIcon = ticketLinearLayout.findViewById(i);

                if(deleteIcon!=null)
                {
                    if(hide){
                        deleteIcon.setVisibility(View.GONE);
                    }else {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Redraws the main screen from a game record. A record in the older layout is instead
     * converted and saved, and the saved result is drawn when it comes back through the observer.
     * The header shows the live player count and the summed ticket count, and the lock flag picks
     * between the setup controls and the play controls.
     */
    private void bindGame(final GameOffline game) {
        if(game == null){
            return;
        }
        // Convert the stored data to the GameOfflineDTO format and save it again
        if(currentGame.isDescriptionValid()){
            seedOfflineData();
            PlayerMerger merger = JsonHelper.getInstance().fromJson(currentGame.data, PlayerMerger.class);
            GameOfflineDTO newDTO = new GameOfflineDTO(merger);
            currentGame.desc = "version_14";
            // Returns right after saving, without drawing; the save is expected to change the
            // record and trigger this method again in the newer format.
            ticketViewModel.saveOfflineGame(currentGame,newDTO);
            return;
        }

        GameOfflineDTO gameOffline = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);

        if(gameOffline == null){
            return;
        }

        ticketAdapter.setGameData(gameOffline);
        plusMinusText.setText(gameOffline.default_num_ticket+"");
        gameHeaderText.setText(game.name.toUpperCase());
        int numPlayer=0;
        int numTicket=0;
        // Counts only players not marked deleted and adds up their num_ticket values. For example,
        // players with 2, 4 and 5 tickets where the third is deleted give 2 players and 6 tickets.
        for(String key : gameOffline.getAllPlayerHashList().keySet()){
            PlayerTicketDTO playerTicketDTO = gameOffline.getAllPlayerHashList().get(key);
            if(!playerTicketDTO.is_deleted) {
                numPlayer++;
                numTicket = numTicket + playerTicketDTO.num_ticket;
            }
        }
        numPlayerText.setText(numPlayer+"");
        numTicketText.setText(numTicket+"");
        numberScreen.setNumberGridData(gameOffline.numberGridData);

        plusMinusLayout.setVisibility(View.VISIBLE);
        startWithLabel.setVisibility(View.VISIBLE);

        // A locked game hides the default-count stepper and regenerate button and shows reset,
        // start and the per-player ticket count input in the dialog. The premium button appears
        // only when remote config enables branding.
        if(gameOffline.is_locked){
            plusMinusLayout.setVisibility(View.GONE);
            startWithLabel.setVisibility(View.GONE);
            generateTicketsButton.setVisibility(View.GONE);
            resetGameButton.setVisibility(View.VISIBLE);
            startGameButton.setVisibility(View.VISIBLE);
            howManyTicketText.setVisibility(View.VISIBLE);
            numTicketsInput.setVisibility(View.VISIBLE);

            if(RemoteConfig.getInstance().isBranding()){
                premiumButton.setVisibility(View.VISIBLE);
            }
        }else{
            plusMinusLayout.setVisibility(View.VISIBLE);
            startWithLabel.setVisibility(View.VISIBLE);
            generateTicketsButton.setVisibility(View.VISIBLE);
            createTicketButton.setVisibility(View.VISIBLE);

            resetGameButton.setVisibility(View.GONE);
            startGameButton.setVisibility(View.GONE);
            howManyTicketText.setVisibility(View.GONE);
            numTicketsInput.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
        }


        // A start index above -1 means calling has begun. The start button then reads Resume, and
        // adding players is hidden no matter what the lock branch set.
        if(gameOffline.numberGridData.startIndex > -1) {
            startGameButton.setText("Resume Game");
            createTicketButton.setVisibility(View.GONE);
        }else{
            startGameButton.setText("Start Game");
        }

        // Regenerating makes no sense with no players, so the button is hidden even in an unlocked
        // game.
        if(gameOffline.getAllPlayerHashList()==null || gameOffline.getAllPlayerHashList().size()==0){
            generateTicketsButton.setVisibility(View.GONE);
        }

        Plan plan = gameOffline.plan;
        if(plan!=null){
            // Hides ticket creation once the plan's cap is reached. For example, with max 6 and 6
            // counted tickets, 6 <= 6 holds and the create button is hidden.
            if(plan.max<=numTicket){
                createTicketButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a deep link by appending the ticket string to the base URL from remote config, with
     * the configured domain prefix, package and a minimum Android version of 2. It then asks
     * Firebase Dynamic Links to shorten it. Success and failure are both logged as link_created,
     * with success set to 1 or 0; success passes the short link to shareLink and failure shows the
     * connection error dialog.
     */
    private void createDynamicLink(String ticketStr) {
        String linkPackage = RemoteConfig.getInstance().getLinkPackageId();
        String deepLinkBase = RemoteConfig.getInstance().getLinkUrlData();
        String linkDomain = RemoteConfig.getInstance().getLinkUrl();
        com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
        linkBuilder.setLink(Uri.parse(deepLinkBase + ticketStr));
        linkBuilder.setDomainUriPrefix(linkDomain);
        com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(linkPackage);
        androidParams.setMinimumVersion(2);
        linkBuilder.setAndroidParameters(androidParams.build());
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 1);
                    analytics.logEvent("link_created", bundle);
                    Uri shortLink = task.getResult().getShortLink();
                    task.getResult().getPreviewLink();
                    shareLink(shortLink);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 0);
                    analytics.logEvent("link_created", bundle);
                    System.out.println("url dynamiclink clicked Error");
                    showConnectionError();
                }
            }
        });
    }

    /**
     * Refreshes the start button label from the number screen's grid before closing any layer, so
     * the label is right whichever screen is revealed. It closes at most one layer per press: the
     * ticket panel first, then the number screen, and only then the activity.
     */
    @Override
    public void onBackPressed() {


        if(numberScreen.gridData.startIndex > -1) {
            startGameButton.setText("Resume Game");
        }else{
            startGameButton.setText("Start Game");
        }

        if(ticketContainerLayout.getVisibility()==View.VISIBLE){
            toggleTicketPanel();
            return;
        }
        if(numberScreen.getVisibility()==View.VISIBLE){
            numberScreen.setVisibility(View.GONE);
            startGameButton.setVisibility(View.VISIBLE);
            gameHeaderLayout.setVisibility(View.VISIBLE);
            ticketScreenLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tambola_main);
        // Assumes the theme supplies an action bar, because the result is used without a null
        // check.
        getSupportActionBar().hide();
        System.out.println("hkb onCreate");

        gameHeaderText = findViewById(R.id.game_txt);
        numPlayerText = findViewById(R.id.num_player_txt);
        numTicketText = findViewById(R.id.num_ticket_txt);
        gameHeaderLayout = findViewById(R.id.game_header_layout);
        plusButton = findViewById(R.id.plus_btn);
        minusButton = findViewById(R.id.minus_btn);
        plusMinusText = findViewById(R.id.plus_minus_txt);
        plusMinusLayout = findViewById(R.id.plus_minus_layout);
        startWithLabel = findViewById(R.id.start_with_label);
        resetGameButton = findViewById(R.id.reset_game);
        premiumButton = findViewById(R.id.premium);
        // The premium button stays hidden until bindGame sees a locked game with branding enabled.
        premiumButton.setVisibility(View.GONE);

        resetGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses before the first game emission are ignored. An unsupported app version
                // gets the update alert instead of the reset confirmation.
                if(currentGame!=null){
                    if(!RemoteConfig.getInstance().isVersionSupported(TambolaMainActivity.this)) {
                        int versionCode = RemoteConfig.getVersionCode(TambolaMainActivity.this);
                        showUnsupportedVersion(versionCode);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(TambolaMainActivity.this);
                    builder.setTitle("Reset Game ?");
                    builder.setMessage("Are You Sure? This will remove all tickets of all Players?");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ticketViewModel.resetGame(currentGame);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        });
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TambolaMainActivity.this, BillingActivity.class);
                intent.putExtra("game_id", currentGame.gameId);
                intent.putExtra("game_name",currentGame.name);
                startActivity(intent);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentGame!=null){
                    ticketViewModel.changeDefaultTicketCount(currentGame,true);
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentGame!=null){
                    ticketViewModel.changeDefaultTicketCount(currentGame,false);
                }
            }
        });


        System.out.println("numPlayerTxt "+numPlayerText+" numTicketTxt "+numTicketText+" mGameHeaderTxt "+gameHeaderText);

        int gameId = getIntent().getIntExtra("game_id", -1);
        final String gameName = getIntent().getStringExtra("game_name");
        // With no game id in the intent, the passed name goes straight into the header and a
        // random id is drawn. nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 gives
        // an id from 1 to MAX_VALUE that cannot clash with the -1 marker.
        if(gameId == -1){
            gameHeaderText.setText(gameName);
            gameId = new Random().nextInt(Integer.MAX_VALUE) + 1;
        }
        analytics = FirebaseAnalytics.getInstance(this);
        ticketViewModel = ViewModelProviders.of(this).get(GameTicketViewModel.class);
        LinkedHashMap<String, PlayerTicketDTO> adapterList = new LinkedHashMap<>();
        ticketScreenLayout = findViewById(R.id.ticket_screen_layout);

        generateTicketsButton = findViewById(R.id.generate_Tickets);
        playerTicketList = findViewById(R.id.player_ticket_group_list);

        NestedScrollView playerTicketListView = findViewById(R.id.player_ticket_list);
        shareTicketImageButton = findViewById(R.id.share_ticket_image);
        shareTicketQrButton = findViewById(R.id.share_ticket_qr);
        shareTicketLinkButton = findViewById(R.id.share_ticket_link);
        bottomBar = findViewById(R.id.bottom_bar);

        bottomBar.setVisibility(View.GONE);
        playerTicketContainer = findViewById(R.id.player_ticket_container);
        // The adapter starts with an empty map; bindGame hands it the parsed game data on every
        // emission.
        ticketAdapter = new PlayerGroupAdapter(this, ticketViewModel, adapterList, false, this);
        playerTicketList.setLayoutManager(new LinearLayoutManager(this));
        playerTicketList.setAdapter(ticketAdapter);
        ticketContainerLayout = findViewById(R.id.player_ticket_container_layout);
        numberScreen = findViewById(R.id.number_screen);
        ticketContainerLayout.setVisibility(View.GONE);
        numberScreen.setVisibility(View.GONE);
        numberScreen.setActivity(this);
        createTicketButton = findViewById(R.id.create_ticket);
        startGameButton = findViewById(R.id.start_game);
        exitGameButton = findViewById(R.id.exit_game);
        exitGameButton.setVisibility(View.GONE);

        exitGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Hides the delete icons only while the panel is drawn into an ARGB_8888 bitmap the size
        // of its current layout, then restores them. The draw runs synchronously, so the icons
        // never appear in the shared image.
        shareTicketImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeleteIconsHidden(true);
                Bitmap bitmap = Bitmap.createBitmap(
                        playerTicketContainer.getWidth(),
                        playerTicketContainer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                playerTicketContainer.draw(canvas);
                setDeleteIconsHidden(false);
                shareBitmap(bitmap, playerName.toUpperCase()+", Please Find Your "+ticketCountText+" Tickets");
            }
        });

        // Reuses the add-player dialog as a QR viewer. It shows the loading state, switches the
        // buttons to share and cancel, and requests a QR code for the current ticket string;
        // observeQrCode fills the image when the bitmap arrives.
        shareTicketQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrLoading();
                hideKeyboard();
                buttonBar.setVisibility(View.VISIBLE);
                howManyLayout.setVisibility(View.GONE);
                ticketsGeneratedLayout.setVisibility(View.VISIBLE);
                howManyLayout.setVisibility(View.GONE);
                ticketViewModel.generateQrCode(ticketString);
                shareQrButton.setVisibility(View.VISIBLE);
                cancelQrButton.setVisibility(View.VISIBLE);
                soldButton.setVisibility(View.GONE);
                discardButton.setVisibility(View.GONE);

            }
        });
        shareTicketLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDynamicLink(ticketString);
            }
        });

        errorText = findViewById(R.id.error_txt);
        TextView shareByText = findViewById(R.id.share_by);

        createTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenerateDialog();
            }
        });

        // Logs the game's player and ticket counts and opens NumberActivity with the same game id
        // and name, so that screen can load the same record.
        startGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = "players "+ currentGame.numPlayer + " tickets "+ currentGame.numTicket;

                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                bundle.putInt("players", currentGame.numPlayer);
                bundle.putInt("tickets", currentGame.numTicket);
                analytics.logEvent("start_game", bundle);

                Intent intent = new Intent();
                intent.setClass(TambolaMainActivity.this, NumberActivity.class);
                intent.putExtra("game_id", currentGame.gameId);
                intent.putExtra("game_name",currentGame.name);
                startActivity(intent);
            }
        });

        generateTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TambolaMainActivity.this);
                builder.setTitle("Warning !");
                builder.setMessage("Are You Sure to Generate Tickets for all The Players?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirmation runs before the view model rebuilds every player's
                        // tickets; the redraw arrives through the game observer.
                        ticketViewModel.regenerateTickets(currentGame);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });

        // The observers are registered last. LiveData delivers values only once the activity is
        // started, after onCreate returns, so by then setupQrDialog has assigned the dialog views
        // that bindGame and observeQrCode touch.
        observeGame(gameId, gameName);
        observeQrCode();
        setupQrDialog();
    }

    /**
     * Shows the version code the app reports next to an update prompt. The user can only
     * acknowledge it, and the action that triggered it is not carried out.
     */
    private void showUnsupportedVersion(int versionCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("This version "+versionCode+" ,is not supported.Please update from Play Store");
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Builds, once, the dialog shared by the add-player flow and the QR flow, and stores its child
     * views in fields so showGenerateDialog and showQrLoading can switch between the two layouts.
     * It cannot be cancelled by tapping outside, so it is closed only by its own buttons.
     */
    private void setupQrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.tambola_alert_ticket_layout, null);
        qrImage = dialogLayout.findViewById(R.id.qr_img);
        progressBar = dialogLayout.findViewById(R.id.progress_bar);
        scanText = dialogLayout.findViewById(R.id.scan_txt_1);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        discardButton = dialogLayout.findViewById(R.id.discard);
        soldButton = dialogLayout.findViewById(R.id.sold);
        shareQrButton = dialogLayout.findViewById(R.id.share_qr);
        cancelQrButton = dialogLayout.findViewById(R.id.cancel_qr);
        AppCompatButton exitButton = dialogLayout.findViewById(R.id.exit_popup);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        createButton = dialogLayout.findViewById(R.id.create);
        buttonBar = dialogLayout.findViewById(R.id.button_bar);
        ticketsGeneratedLayout = dialogLayout.findViewById(R.id.tickets_generated);
        howManyLayout = dialogLayout.findViewById(R.id.how_many);
        howManyTicketText = dialogLayout.findViewById(R.id.how_many_ticket_txt);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: a blank name, a name already
                // used in any letter case, an '@' in the name, and then, only for a locked game, a
                // missing ticket count.
                errorText.setVisibility(View.GONE);
                String name = TextUtils.normalizeSpaces(playerNameInput.getText()+"");
                if(TextUtils.isBlank(name)){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Enter Player Name");
                    return;
                }

                if(playerExists(name)){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Name "+name+" Already Exist. Please Enter Different Name");
                    return;
                }

                if(name.indexOf("@")!=-1){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("@ Character not allowed in player Name. Please enter again");
                    return;
                }

                GameOfflineDTO gameOffline = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);
                // A locked game needs a count because the player is added with tickets at once. An
                // unlocked game adds the player alone and tickets come later from regeneration.
                if(numTicketsToGenerate==0 && gameOffline.is_locked) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Enter Number Of Tickets");
                    return;
                }
                if(gameOffline.is_locked) {
                    ticketViewModel.addPlayerWithTickets(currentGame, name, numTicketsToGenerate);
                }else{
                    ticketViewModel.addPlayer(currentGame, name);
                }
                // Resets the count and collapses every dialog section before dismissing, so the
                // next opening starts from a blank state.
                numTicketsToGenerate=0;
                hideKeyboard();
                buttonBar.setVisibility(View.GONE);
                howManyLayout.setVisibility(View.GONE);
                ticketsGeneratedLayout.setVisibility(View.GONE);
                howManyLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        soldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the shown tickets as sold through the view model before closing.
                ticketViewModel.checkLastTicketStr();
                dialog.dismiss();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();

            }
        });

        shareQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads the drawing cache of the QR view as the bitmap to share, after the dialog
                // is dismissed.
                qrImage.setDrawingCacheEnabled(true);
                Bitmap bitmap = qrImage.getDrawingCache();
                shareBitmap(bitmap,playerName.toUpperCase()+", Please Scan Your "+ticketCountText+" Tickets");
            }
        });

        cancelQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        numTicketsInput = dialogLayout.findViewById(R.id.num_txt);
        playerNameInput = dialogLayout.findViewById(R.id.player_name_txt);

        // Points errorText at the dialog's own error view, replacing the screen-level one found in
        // onCreate, so the validation messages below appear inside the dialog.
        errorText = dialogLayout.findViewById(R.id.error_txt);
        numTicketsInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Zeroes the pending count on every edit and accepts the typed value only when it
                // is 12 or less. For example, "8" sets 8 and "15" leaves 0 and shows the limit
                // message. Empty text leaves 0 with no error.
                int ticketMax = 12;
                numTicketsToGenerate = 0;
                errorText.setVisibility(View.GONE);
                if(s!=null){
                    if(s.length()>0){
                        int value = Integer.parseInt(s+"");
                        if(value<=ticketMax){
                            numTicketsToGenerate = value;
                            return;
                        }
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Max. "+ticketMax+" Tickets can be generated at Once.\nYou can again generate more tickets for same player.");
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog = builder.create();
    }

    /**
     * Builds a player merger with a single player "jsr" holding one ticket built by the view
     * model, fills in its display tickets and notes from the built string, and prints the encoded
     * form of its first ticket.
     */
    private void seedOfflineData() {
        PlayerMerger playerMerger = new PlayerMerger();
        LinkedHashMap<String,PlayerInfo> players = playerMerger.getPlayers();
        String playerName = "jsr";
        PlayerInfo jsr = new PlayerInfo(playerName);
        jsr.ticketCount = 1;
        String ticketStr = ticketViewModel.buildTicketStr(5000,jsr,players);

        jsr.tickets = ticketViewModel.parseTicketsForDisplay(ticketStr);
        jsr.notes = ticketStr;

        players.put(playerName,jsr);

        System.out.println("olddata"+playerMerger.getPlayers().get("jsr").tickets.get(0).encoded);

        JsonHelper.getInstance().toJson(playerMerger);
    }

    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("There is some Error. Please Check Your Internet.");
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

    private void showGenerateFirstError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Please Click on Generate Tickets First.");
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * When the ticket panel is open it hides the panel and its bottom bar. Otherwise it keeps the
     * panel hidden and brings back the start button, header and player list, unless the number
     * screen is showing.
     */
    private void toggleTicketPanel() {

        if(ticketContainerLayout.getVisibility()==View.VISIBLE) {
            ticketContainerLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }else{
            ticketContainerLayout.setVisibility(View.GONE);
            if(numberScreen.getVisibility()!=View.VISIBLE) {
                startGameButton.setVisibility(View.VISIBLE);
                gameHeaderLayout.setVisibility(View.VISIBLE);
                ticketScreenLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window. With nothing focused there is no
     * window token to pass, so it falls back to toggling the input method.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        System.out.println("view "+view);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }else{
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Puts each generated QR bitmap into the dialog, ends the loading spinner and captions it with
     * the name and count stored by the last showPlayerTickets call.
     */
    private void observeQrCode() {
        ticketViewModel.getQrCode()
                .observe(this, new Observer<Bitmap>()
                {
                    @Override
                    public void onChanged(final Bitmap bitmap)
                    {
                        qrImage.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                        scanText.setText(playerName.toUpperCase()+", Scan Below QR Code \nTo Get "+ticketCountText+" Tickets");
                    }
                });
    }

    /**
     * Confirms before discarding. The positive button closes the shared dialog through
     * TambolaMainActivity.this.dialog, because the click parameter named dialog refers to this
     * confirmation instead.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Discard Tickets ?");
        builder.setMessage("Are you sure none had scanned these Tickets?. This will discard these Tickets from Game. Do you still want to continue?");
        builder.setPositiveButton(R.string.discard_ticket, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TambolaMainActivity.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Game?");
        builder.setMessage("This will delete your current game. Do you still want to continue?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Opens the shared dialog in add-player mode. It shows the how-many section, clears the view
     * model's last ticket string, empties both inputs and the pending count, and shows sold and
     * discard instead of share and cancel.
     */
    private void showGenerateDialog() {
        dialog.show();
        buttonBar.setVisibility(View.GONE);
        howManyLayout.setVisibility(View.VISIBLE);
        ticketsGeneratedLayout.setVisibility(View.GONE);
        ticketViewModel.resetLastTicketStr();
        progressBar.setVisibility(View.VISIBLE);
        qrImage.setImageBitmap(null);
        numTicketsToGenerate=0;
        numTicketsInput.setText("");
        playerNameInput.setText("");
        numTicketsInput.requestFocus();
        shareQrButton.setVisibility(View.GONE);
        cancelQrButton.setVisibility(View.GONE);
        soldButton.setVisibility(View.VISIBLE);
        discardButton.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the shared dialog with only the spinner and an empty image; the caller then sets up
     * the button bar and sections for the QR view.
     */
    private void showQrLoading() {
        dialog.show();
        buttonBar.setVisibility(View.GONE);
        ticketsGeneratedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        qrImage.setImageBitmap(null);

    }

    /**
     * Adapter callback that removes the player at a list position. It does nothing before the game
     * has loaded, and the list refreshes through the game observer.
     */
    @Override
    public void onDelete(int position) {
        if(currentGame !=null){
            ticketViewModel.removePlayerAt(currentGame,position);
        }
    }

    /**
     * Adapter callback that sets a player's ticket count by list position, with the same guard and
     * refresh path as onDelete.
     */
    @Override
    public void onCountSet(int position, int count) {
        if(currentGame !=null){
            ticketViewModel.setPlayerTicketCount(currentGame,position, count);
        }
    }

    /**
     * Compares names ignoring case, so "Abc" matches a stored "abc". Missing data or an empty
     * player map counts as no match.
     */
    private boolean playerExists(String name) {
        GameOfflineDTO gameOffline = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);
        if(gameOffline == null)
            return false;

        LinkedHashMap<String, PlayerTicketDTO> players = gameOffline.getAllPlayerHashList();
        if(players==null || players.size()==0)
            return false;

        for(String key : players.keySet()){
            if(key.equalsIgnoreCase(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the bitmap as PNG to images/temp.png under the app's files directory, replacing any
     * earlier file, and shares it through the FileProvider authority with a chooser. Once calling
     * has started the caption is left empty; otherwise the given subject is used. Any exception
     * while writing or sharing is printed and nothing is shared.
     */
    public void shareBitmap(Bitmap bitmap, String subject){
        try {
            File file = new File(getFilesDir(), "images");
            // mkdir is harmless when the folder already exists, so it runs on every share.
            file.mkdir();
            file = new File(file, "temp.png");
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            Bundle bundle = new Bundle();
            bundle.putInt("success", 1);
            analytics.logEvent("ticket_screenshot_wa", bundle);
            Uri uri = FileProvider.getUriForFile(this, "com.evberix.imagePicker.provider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            String text = "";
            if(numberScreen!=null && numberScreen.gridData!=null){
                if (numberScreen.gridData.startIndex > -1) {
                    text = "";
                }else{
                    text = subject;
                }

            }else{
                text = subject;
            }

            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a list position into a player name using PlayerGroupAdapter.getKeyAt on the freshly
     * parsed player map, then opens that player's tickets.
     */
    @Override
    public void onItemClick(int position)
    {
        GameOfflineDTO gameOffline = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);
        if(gameOffline==null){
            return;
        }
        LinkedHashMap<String, PlayerTicketDTO> players = gameOffline.getAllPlayerHashList();
        String name = PlayerGroupAdapter.getKeyAt(players,position);
        showPlayerTickets(name);
    }
}
