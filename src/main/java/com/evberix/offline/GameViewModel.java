package com.evberix.offline;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;

import com.google.firebase.firestore.h_2;
import com.google.firebase.firestore.k_2;
import com.evberix.RemoteConfig;
import com.evberix.db.GameOffline;
import com.evberix.db.viewmodel.TicketRepository;
import com.evberix.pojo.fclaim.FConfig;

import java.util.List;

/**
 * Gives the screen its games from TicketRepository and exposes configData only as LiveData.
 */
public class GameViewModel extends AndroidViewModel {
    private TicketRepository repository;

    private r<String>configData= new r<>();
    public GameViewModel(Application application) {
        super(application);
        repository = new TicketRepository(application);
        repository.getAllTickets();

    }
    public void deleteGame(GameOffline category)
    {
        repository.insert(category);
    }

    public LiveData<String> getConfigData(){
        return this.configData;
    }
    public LiveData<List<GameOffline>> getGames()
    {
        return  repository.getAllTickets();
    }

    /**
     * Config is stored and app_name passed to configData only when every nested check passes;
     * otherwise configData keeps its last value.
     */
    public void fetchConfig() {
        k_2.e().b("/sgn/1/config/1").a().a(new f.b.a.b.g.c<h_2>() {
            @Override
            public void a(f.b.a.b.g.h_2<h_2> task) {
                if (task.e()) {
                    h_2 documentSnapshot = task.b();
                    if(documentSnapshot.a()) {
                        FConfig config = documentSnapshot.a(FConfig.class);
                        if(config!=null) {
                            RemoteConfig.getInstance().setConfig(config);
                            configData.a(config.app_name);
                        }
                    }
                }
            }
        });
    }

}
