/*
 * Backs the billing screen: on creation it starts the billing repository and loads the branding
 * document and the active ticket styles from Firestore into LiveData. The activity uses findPlan
 * to map a ticket count to a plan and countGeneratedTickets to read how many tickets the stored
 * game already holds. savePlanAndTicket writes the chosen plan and style into the game's JSON data
 * and stores it. Purchase requests, product details and messages pass through to
 * BillingRepository.
 */
package com.evberix.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evberix.JsonHelper;
import com.evberix.TextUtils;
import com.evberix.db.GameOffline;
import com.evberix.db.viewmodel.TicketRepository;
import com.evberix.pojo.fbranding.Branding;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.fbranding.Plan;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.PlayerTicketDTO;

import java.util.ArrayList;
import java.util.List;

public class BillingViewModel extends AndroidViewModel {
     private BillingRepository repository;
    private TicketRepository gameStore;
    private MutableLiveData<Branding> brandingLive ;
    private MutableLiveData<ArrayList<FTicket>> ticketsLive ;
    
    public BillingViewModel(Application application) {
        super(application);
        this.brandingLive = new MutableLiveData<>();
        this.ticketsLive = new MutableLiveData<>();
        repository = new BillingRepository(application);
        repository.start();
        gameStore = new TicketRepository(application);
        fetchBranding();
        fetchTickets();
    }
    
    /**
     * Publishes the branding only when the task succeeds, the document exists and isValid passes;
     * in every other case the previous value is left in place.
     */
    private void fetchBranding() {
        FirebaseFirestore.getInstance()
                .collection("sgn/1/branding")
                .document("1")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            final DocumentSnapshot result =  task.getResult();
                            if(result.exists()) {
                                final Branding branding = result.toObject(Branding.class);
                                if(!branding.isValid()) {
                                    return;
                                }
                                brandingLive.setValue(branding);
                            }
                        }
                    }
                });
    }
    
    /**
     * Inactive styles are skipped and each kept one takes its document id as its id; a failed task
     * publishes nothing.
     */
    private void fetchTickets(){
        FirebaseFirestore.getInstance()
                .document("sgn/1/ticket/1")
                .collection("list")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        final ArrayList<FTicket> list = new ArrayList<>();
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document:task.getResult()) {
                                final FTicket ticket = document.toObject(FTicket.class);
                                if(!ticket.active) continue;
                                ticket.id = document.getId();
                                list.add(ticket);
                            }
                            ticketsLive.setValue(list);
                        }
                    }
                });
    }
    
    /**
     * Returns -1 when the game data is missing or does not decode, so the caller can tell an error
     * from 0. Otherwise it sums each player's ticket_list size, for example players with 3 and 5
     * tickets give 8.
     */
    public int countGeneratedTickets(GameOffline currentGame) {
        if (currentGame==null || TextUtils.isBlank(currentGame.data)) {
            return -1;
        }
        final GameOfflineDTO gameDto = JsonHelper.getInstance().fromJson(currentGame.data, GameOfflineDTO.class);
       if(gameDto==null){
           return -1;
       }
        int tickCount = 0;
        for (String key : gameDto.getAllPlayerHashList().keySet() ) {
            final PlayerTicketDTO liveNumbersDTO = gameDto.getAllPlayerHashList().get(key);
            if (liveNumbersDTO!=null && !TextUtils.isEmptyList(liveNumbersDTO.ticket_list)) {
               tickCount+=  liveNumbersDTO.ticket_list.size();
            }
        }
        return tickCount;
    }
    
    /**
     * The plan list order matters: the first plan whose max is at least the count wins. With maxes
     * 10, 50 and 100, a count of 30 picks the 50 plan and 150 gets null. Missing or invalid
     * branding triggers a refetch and returns null, so the caller can retry.
     */
    public Plan findPlan(int pickedUpCount) {
        final Branding branding = this.brandingLive.getValue();
        if (branding == null || !branding.isValid()) {
            fetchBranding();
            return null;
        }
        Plan selectedPlan;
        for(int i=0;i< branding.list.size();i++) {
            selectedPlan = branding.list.get(i);
            if ( pickedUpCount <= selectedPlan.max ) {
                return selectedPlan;
            }
        }
        return null;
    }
    
    public void queryProduct( Activity activity, String sku) {
        this.repository.queryProduct(activity, sku);
    }
    
    /**
     * Decodes the stored JSON, sets f_ticket and plan, and writes it back through updateData and
     * insert; these two fields are what the activity's paid check looks for.
     */
    public void savePlanAndTicket( GameOffline game, Plan selectedPlan, FTicket selectedTicket ) {
        if (game==null || TextUtils.isBlank(game.data) || selectedPlan ==null || selectedTicket ==null) {
            return;
        }
        final GameOfflineDTO gameDto = JsonHelper.getInstance().fromJson(game.data, GameOfflineDTO.class);
        if(gameDto==null){
            return;
        }
        gameDto.f_ticket = selectedTicket;
        gameDto.plan = selectedPlan;
        game.updateData(gameDto);
       gameStore.insert(game);
    }
    
    public void makePurchase( Activity activity, String sku) {
        System.out.println("hkb billing makePurchase "+sku);
        this.repository.makePurchase(activity, sku);
    }
    
    
    public LiveData<Branding> getBranding() {
        return brandingLive;
    }
    
    public LiveData<String> getMessages() {
        return this.repository.getMessages();
    }
    
    public LiveData<List<SkuDetails>> getProductDetails() {
        return this.repository.getProductDetails();
    }
    
    public LiveData<ArrayList<FTicket>> getTickets() {
        return ticketsLive;
    }
}
