/*
 * Lists saved offline games and starts the game screen, either for a chosen stored game or for a
 * new one named in a dialog. onCreate binds the views, builds the adapter on an empty list,
 * subscribes to the view model's game LiveData and then builds the new-game dialog, which the host
 * button reuses on every tap. Each LiveData update toggles the empty-state text and refills the
 * adapter. A promo row, hidden by default, appears when remote config holds a target package id
 * and opens that package's store page.
 */
package com.evberix.offline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evberix.R;
import com.evberix.RemoteConfig;
import com.evberix.TambolaMainActivity;
import com.evberix.TextUtils;
import com.evberix.db.GameOffline;

import java.util.ArrayList;
import java.util.List;

public class GameOfflineListActivity extends AppCompatActivity implements GameListAdapter.OnGameClickListener {
    private RecyclerView gameList;
    private GameListAdapter adapter;
    private androidx.appcompat.app.AlertDialog gameDialog;
    private TextView errorText;
    EditText gameNameEdit;
    private List<GameOffline> games;
    private GameViewModel viewModel;
    private TextView noGameText;
    private Button hostNewGameButton;
    RelativeLayout promoLayout;
    private TextView titleText;
    private ImageView playIcon;
    /**
     * Shows a plain alert naming the given version code; its only button closes it.
     */
    private void showUnsupportedVersion(int versionCode) {

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                GameOfflineListActivity.this);
        alertDialog.setTitle("Alert");
        alertDialog
                .setMessage("This version " + versionCode + " ,is not supported.Please update from Play Store");
        alertDialog.setNegativeButton(android.R.string.ok, null);
        alertDialog.show();

    }

    /**
     * Builds the new-game dialog once; the same dialog and its views are reused on every show. If
     * the version is unsupported the alert appears now, but the dialog is still built.
     */
    private void setupNewGameDialog()
    {
        if (!RemoteConfig.getInstance().isVersionSupported(GameOfflineListActivity.this)) {
            int versionCode = RemoteConfig.getVersionCode(GameOfflineListActivity.this);
            showUnsupportedVersion(versionCode);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.tambola_alert_new_game, null);
        gameNameEdit = view.findViewById(R.id.game_name_txt);
        errorText=view.findViewById(R.id.error_txt);
        AppCompatButton exitButton = view.findViewById(R.id.exit_popup);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apart from a successful continue, this button is the only way to close the
                // dialog, since it is not cancelable.
                gameDialog.dismiss();
            }
        });
        Button continueButton = view.findViewById(R.id.create);
        final RelativeLayout buttonBar = view.findViewById(R.id.button_bar);
        final RelativeLayout howManyLayout= view.findViewById(R.id.how_many);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version is checked again at submit time, so an unsupported version never
                // starts a game even though the dialog could be opened.
                if (!RemoteConfig.getInstance().isVersionSupported(GameOfflineListActivity.this)) {
                    int versionCode = RemoteConfig.getVersionCode(GameOfflineListActivity.this);
                    showUnsupportedVersion(versionCode);
                    gameDialog.dismiss();
                    return;
                }
              final String name = gameNameEdit.getText() + "";
                // A blank name keeps the dialog open and reveals the error text, which the host
                // button hides again on the next show.
                if(TextUtils.isBlank(name))
                {
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }
               gameDialog.dismiss();
                Intent intent = new Intent();
                // Unlike onGameClick, only the typed name is put in the intent, with no game id.
                intent.putExtra("game_name",name);
                intent.setClass(GameOfflineListActivity.this, TambolaMainActivity.class);
                startActivity(intent);

            }
        });
        builder.setView(view);
        // Back presses and outside taps do not dismiss the dialog.
        builder.setCancelable(false);
        gameDialog = builder.create();


    }

    private void loadGames()
    {
        // With the activity as lifecycle owner, updates arrive only while it is started and the
        // observer is removed when it is destroyed.
        viewModel.getGames().observe(this, new Observer<List<GameOffline>>() {
            @Override
            public void onChanged(List<GameOffline> items) {
               games=items;
                // The no-game text shows only while the list is empty.
                if(items.size()>0)
                {
                   noGameText.setVisibility(View.GONE);
                } else {
                   noGameText.setVisibility(View.VISIBLE);
                }
                // The adapter copies from this list into its own, leaving out blank-named games.
                adapter.setGames(games);
            }
        });


    }
    @Override
    public void onGameClick(GameOffline game) {
        Intent intent = new Intent();
        System.out.println("");
        System.out.println("currentGameId clciked"+game.gameId);
        // Both the stored id and the name are passed; the new-game path passes the name only.
        intent.putExtra("game_id",game.gameId);
        intent.putExtra("game_name",game.name);
        intent.setClass(GameOfflineListActivity.this, TambolaMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_offline_list);
        setTitle("Game History...");
        gameList=findViewById(R.id.game_list);
        noGameText=findViewById(R.id.no_game_txt);
         hostNewGameButton=findViewById(R.id.host_new_game);
        titleText=findViewById(R.id.text);
        playIcon=findViewById(R.id.play);
        promoLayout=findViewById(R.id.sgn);
        // Hidden first and shown only when remote config returns a non-blank target package id.
        promoLayout.setVisibility(View.GONE);
        if(!TextUtils.isBlank(RemoteConfig.getInstance().getTargetPackageId()))
        {
            promoLayout.setVisibility(View.VISIBLE);
        }
        titleText.setText(RemoteConfig.getInstance().getTicketName()+" ( Advance Features )");
        hostNewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The field is cleared and the error hidden on each show, so the dialog starts
                 // empty whatever the last attempt left.
                 gameDialog.show();
                 gameNameEdit.setText("");
                 errorText.setVisibility(View.GONE);

            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appPackageName =RemoteConfig.getInstance().getTargetPackageId();
                System.out.println("hkb "+appPackageName);
                // Opens the store's details page for the configured package through an ACTION_VIEW
                // intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        gameList.setLayoutManager(new LinearLayoutManager(this));
        viewModel = ViewModelProviders.of(this).get(GameViewModel.class);
         // Starts from an empty list; rows appear once the LiveData observed in loadGames first
         // delivers.
         adapter=new GameListAdapter(this,new ArrayList<>(),this,viewModel);
        gameList.setAdapter(adapter);
        System.out.println("mCatViewModel "+viewModel);
        loadGames();
        // The dialog is built here, before any host-button tap can call show on it.
        setupNewGameDialog();



    }


}
