/*
 * Lets the user pick a ticket style from a side drawer, type a brand name and a ticket count, look
 * up a matching price plan and buy it, all for the game named by the "game_id" intent extra.
 * onCreate wires the views and listeners, then initGame gets the view models and observes the
 * stored game. For each non-null game, restoreIfPaid either switches the screen to its paid state
 * or the activity subscribes to branding, ticket styles, product details and billing messages. The
 * price button maps the typed count to a Plan and queries its product, whose details reveal the
 * buy button. A "true" billing message then saves the chosen plan and ticket into the game.
 * selectedPlan, selectedTicket, productId and brandName are shared state between the listeners and
 * the observers.
 */
package com.evberix.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberix.JsonHelper;
import com.evberix.R;
import com.evberix.RemoteConfig;
import com.evberix.TextUtils;
import com.evberix.TicketView;
import com.evberix.adapter.TicketAdapter;
import com.evberix.db.GameOffline;
import com.evberix.pojo.fbranding.Branding;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.fbranding.Plan;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ui.GameTicketViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TicketAdapter.OnSelectListener so the adapter built in onCreate can report the tapped
 * style's position to onSelect.
 */
public class BillingActivity extends AppCompatActivity
         implements TicketAdapter.OnSelectListener {
    
    private  BillingViewModel billingViewModel;
    
    private GameTicketViewModel gameViewModel;
    
    /**
     * Latest game emitted by the game view model, null until the first non-null emission; the
     * price button and the save after payment both read it.
     */
    public GameOffline currentGame;
    
    private  TextView priceInfo, errorText, helpText ;
    private  AppCompatButton backButton, selectButton, priceButton, buyButton ;
    private DrawerLayout drawerLayout;
    private Branding branding;
    EditText brandNameInput;
    EditText numberInput;
    private  RecyclerView ticketList;
    private TicketAdapter ticketAdapter ;
   
    /**
     * Ticket styles from the billing view model; onSelect indexes into this list, so it must be
     * the same list the adapter displays.
     */
    ArrayList<FTicket> tickets;
    /**
     * brandName is replaced from RemoteConfig in onCreate before any view uses it; productId stays
     * null or empty until product details arrive, and the buy button ignores it while blank.
     */
    private String brandName = "Tambola App", productId;
    /**
     * Count parsed from the number field, 0 for empty or unparsable text; the price button does
     * nothing while it is 0.
     */
    int ticketCount = 0;
    /**
     * Starts as an empty FTicket so the brand-name watcher can write into it before any style is
     * picked.
     */
    private FTicket selectedTicket = new FTicket();
    /**
     * Null until the price button finds a plan; savePlanAndTicket returns without saving while it
     * is null.
     */
    private Plan selectedPlan;
    TicketView ticketView;
    
    
    /**
     * Both view models are scoped to this activity; creating BillingViewModel starts the billing
     * connection and the Firestore fetches, so the data may already be loading before the game
     * arrives.
     */
    private void initGame(int gameId, String gameName) {
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
        gameViewModel = ViewModelProviders.of(this).get(GameTicketViewModel.class);
        FirebaseAnalytics.getInstance(this);
        observeGame(gameId, gameName);
    }
    
    private void observeGame(int gameId, String gameName) {
        gameViewModel.loadGame(gameId).observe(this, new Observer<GameOffline>() {
            @Override
            public void onChanged(final GameOffline game) {
                // A null emission carries no game, so the screen is left as it is until a real one
                // comes.
                if (game==null){
                    return;
                }
                currentGame =game;
                // The paid check runs before subscribing, so a game that already holds a plan and
                // ticket never sets up the purchase observers.
                if(restoreIfPaid()){
                    return;
                }
                observeBranding();
                observeTickets();
                observeProducts();
                observeMessages();
            }
        });
    }
    
    private void observeBranding() {
        billingViewModel.getBranding().observe(this, new Observer<Branding>() {
            @Override
            public void onChanged(final Branding branding) {
                if (branding!=null){
                    BillingActivity.this.branding = branding;
                }
            }
        });
    }
    
    private void observeMessages() {
        billingViewModel.getMessages().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                if (!com.evberix.TextUtils.isBlank(message)) {
                    // The repository posts "true" once a consume request returns, whatever its
                    // result; any other non-blank text is a status or error and is shown in the
                    // given color instead.
                    if (message.equalsIgnoreCase("true")) {
                        billingViewModel.savePlanAndTicket(currentGame, selectedPlan, selectedTicket);
                    } else{
                        priceInfo.setText(message);
                        priceInfo.setTextColor(Color.RED);
                    }
                }
            }
        });
    }
    
    private void observeProducts() {
        billingViewModel.getProductDetails().observe(this, new Observer<List<SkuDetails>>() {
            @Override
            public void onChanged(List<SkuDetails> skuDetails) {
                // Only the first SkuDetails is used: it reveals the buy button with its formatted
                // price and records the sku that the buy button will purchase.
                if(!com.evberix.TextUtils.isEmptyList(skuDetails)) {
                    SkuDetails skuDetail = skuDetails.get(0);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText("Buy ( "+skuDetail.getPrice()+" )");
                    productId = skuDetail.getSku();
    
                }
            }
        });
    }
    
    private void observeTickets() {
        billingViewModel.getTickets().observe(this, new Observer<ArrayList<FTicket>>() {
            @Override
            public void onChanged(ArrayList<FTicket> fTickets) {
                tickets = fTickets;
                ticketAdapter.setTickets(tickets);
            }
        });
    }
    
    /**
     * Treats the game as paid when its stored JSON decodes to a GameOfflineDTO with both plan and
     * f_ticket set, the two fields savePlanAndTicket writes. It then hides every input, states the
     * plan's max as the allowance, previews the bought style and locks the drawer closed. It
     * returns false otherwise, so the purchase screen is set up.
     */
    private boolean restoreIfPaid() {
        if(currentGame==null || com.evberix.TextUtils.isBlank(currentGame.data)) {
            return false;
        }
        GameOfflineDTO dto = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);
        if(dto==null || dto.plan ==null || dto.f_ticket==null) {
            return false;
        }
        this.ticketList.setVisibility(View.GONE);
        this.brandNameInput.setVisibility(View.GONE);
        this.numberInput.setVisibility(View.GONE);
        this.buyButton.setVisibility(View.GONE);
        this.priceButton.setVisibility(View.GONE);
        this.selectButton.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
        this.helpText.setVisibility(View.GONE);
        priceInfo.setText("Payment Successful.\n\nYou can now generate up to "+dto.plan.max +" Tickets");
        priceInfo.setTextColor(0xff2E7D32);
        priceInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Same sample preview as in onCreate, with two boxes marked selected, but styled with the
        // saved ticket instead of an empty one.
        TicketTamGenDTO solo = RemoteConfig.getInstance().createSampleTicket();
        solo.boxArr.get(10).isSelected = true;
        solo.boxArr.get(14).isSelected = true;
        ticketView.bind(solo, false, dto.f_ticket);
        ticketView.setTicketNumber(solo);
        ticketView.setHeaderText(dto.f_ticket);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }
    
    /**
     * The chosen FTicket becomes selectedTicket and takes the current brand name, so later typing
     * and savePlanAndTicket both work on this same object.
     */
    @Override
    public void onSelect(final int pos) {
        if (com.evberix.TextUtils.isEmptyList(this.tickets)) {
            return;
        }
        this.selectedTicket = this.tickets.get(pos);
        this.selectedTicket.brand_name = brandName;
        this.ticketView.setStyle(this.selectedTicket);
        this.drawerLayout.closeDrawers();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Views are looked up before any listener or initGame runs, because restoreIfPaid and
        // every observer dereference them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        this.brandName = RemoteConfig.getInstance().getTicketName();
        ticketView = findViewById(R.id.ticket_view);
        priceInfo = findViewById(R.id.price_info);
        errorText = findViewById(R.id.error_txt);
        helpText = findViewById(R.id.num_txt_help1);
        this.ticketList = findViewById(R.id.ticket_list);
        // The adapter starts with an empty list; observeTickets fills it once the styles load from
        // Firestore.
        this.ticketAdapter = new TicketAdapter(BillingActivity.this, new ArrayList<>(), this, brandName);
        this.ticketList.setLayoutManager(new LinearLayoutManager(BillingActivity.this));
        this.ticketList.setAdapter(this.ticketAdapter);
        brandNameInput = findViewById(R.id.brand_name_txt);
        numberInput = findViewById(R.id.num_txt);
        buyButton = findViewById(R.id.buy);
        brandNameInput.setText(brandName);
        priceButton = findViewById(R.id.price);
        selectButton = findViewById(R.id.select_btn);
        drawerLayout = findViewById(R.id.drawer_layout);
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
        this.backButton =  findViewById(R.id.back_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
            }
        });
        // Hidden until the number field holds a positive count.
        priceButton.setVisibility(View.GONE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // productId is blank until product details arrive and is cleared on every count
                // edit, so a tap cannot buy a plan for a count that has since changed.
                if (!TextUtils.isBlank(productId)) {
                    billingViewModel.makePurchase(BillingActivity.this, productId);
                }
            }
        });
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("hkb billing "+productId);
                // Example: with 20 typed and 25 already generated, the user is asked for more than
                // 25; with 20 typed and 12 generated, findPlan picks the first plan whose max is
                // at least 20. A count of -1 means the game data could not be read.
                if (ticketCount>0) {
                    int currentCount = billingViewModel.countGeneratedTickets(currentGame);
                    if (currentCount == -1) {
                        priceInfo.setText("Some issue. Go back and try again");
                    }
                    else if (currentCount >ticketCount)
                    {
                        priceInfo.setText("You already generated " + currentCount + " tickets. \n\n" +
                                "Please enter more than "+currentCount+" tickets.");
                    }
                    else {
                        selectedPlan = billingViewModel.findPlan(ticketCount);
                        // The success path returns early to keep its own color; every failure
                        // branch falls through to the shared red color below.
                        if(selectedPlan!=null ) {
                            priceInfo.setText("You can generate up to " + selectedPlan.max + " Tickets at below Price");
                            priceInfo.setTextColor(0xff2E7D32);
                            billingViewModel.queryProduct(BillingActivity.this, selectedPlan.id);
                            return;
                        }
                        else if(branding!= null && branding.max <ticketCount) {
                            priceInfo.setText("You can't generate more than "+branding.max+" tickets.");
                        }else {
                            priceInfo.setText("Please check your internet and try again..");
                        }
                    }
                    priceInfo.setTextColor(Color.RED);
                }
            }
        });
        brandNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke pushes the new name into the adapter's previews, the selected
                // style and the ticket header.
                brandName = s + "";
                ticketAdapter.setBrandName(brandName);
                selectedTicket.brand_name =brandName;
                ticketView.setHeaderText(selectedTicket);
            }
        });
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates an earlier plan lookup: it hides the buy button and clears
                // productId and the message, and only a positive count shows the price button
                // again.
                buyButton.setVisibility(View.GONE);
                productId = "";
                priceInfo.setText("");
                ticketCount = com.evberix.TextUtils.parseIntOrZero(s + "");
                priceButton.setVisibility(View.GONE);
                if (ticketCount > 0) {
                    priceButton.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Preview shown before the game loads, styled by an empty FTicket until a style is chosen.
        TicketTamGenDTO solo = RemoteConfig.getInstance().createSampleTicket();
        solo.boxArr.get(10).isSelected = true;
        solo.boxArr.get(14).isSelected = true;
        ticketView.bind(solo, false, new FTicket());
        ticketView.setTicketNumber(solo);
        ticketView.setHeaderText(selectedTicket);
        // A missing "game_id" extra yields -1, and the activity closes without loading anything.
        final int gameId = getIntent().getIntExtra("game_id", -1);
        final String gameName = getIntent().getStringExtra("game_name");
        if (gameId==-1){
            finish();
            return;
        }
        this.initGame(gameId, gameName);
    }
}
