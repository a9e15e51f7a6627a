/*
 * Gives the game list screen its stored games and deletion through a ticket repository, and can
 * load an app config document from Firestore. fetchConfig runs asynchronously; on success it
 * stores the config in the RemoteConfig singleton and then publishes the app name through
 * configData.
 */
package com.evberix.offline;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evberix.RemoteConfig;
import com.evberix.db.GameOffline;
import com.evberix.db.viewmodel.TicketRepository;
import com.evberix.pojo.fclaim.FConfig;

import java.util.List;

public class GameViewModel extends AndroidViewModel {
    private TicketRepository repository;

    private MutableLiveData<String>configData= new MutableLiveData<>();
    public GameViewModel(Application application) {
        super(application);
        repository = new TicketRepository(application);
        // The returned data is not kept here; getGames asks the repository again on each call.
        repository.getAllTickets();

    }
    public void deleteGame(GameOffline game)
    {
        repository.delete(game);
    }

    public LiveData<String> getConfigData(){
        return this.configData;
    }
    public LiveData<List<GameOffline>> getGames()
    {
        return  repository.getAllTickets();
    }

    public void fetchConfig() {
        FirebaseFirestore.getInstance().document("/sgn/1/config/1").get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                // A failed task, a missing document or a null mapping leaves RemoteConfig and
                // configData unchanged.
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if(documentSnapshot.exists()) {
                        FConfig config = documentSnapshot.toObject(FConfig.class);
                        if(config!=null) {
                            RemoteConfig.getInstance().setConfig(config);
                            // postValue queues the update for the main thread, so observers see
                            // the new name after this callback returns.
                            configData.postValue(config.app_name);
                        }
                    }
                }
            }
        });
    }

}
