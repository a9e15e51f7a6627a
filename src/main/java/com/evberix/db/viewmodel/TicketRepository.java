/*
 * Wraps the game record DAO. Reads return the DAO's LiveData unchanged, while insert and delete
 * each run on an AsyncTask so the database work happens off the main thread.
 */
package com.evberix.db.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evberix.db.GameOffline;
import com.evberix.db.GameOfflineDao;
import com.evberix.db.MyDatabase;

import java.util.List;

public class TicketRepository {

    private GameOfflineDao dao;

    public TicketRepository(Application application) {
        dao = MyDatabase.getInstance(application).gameOfflineDao();
        new MutableLiveData<List<GameOffline>>();
    }


    public LiveData<List<GameOffline>> getAllTickets() {
        return dao.getAll();
    }

    public LiveData<GameOffline> getTicketById(int id) {
        return dao.getById(id);
    }

    /**
     * Creates a new task per call, since an AsyncTask instance can run only once.
     */
    public void insert(GameOffline ticket) {
        new InsertTicketTask(dao).execute(ticket);
    }


    public void delete(GameOffline ticket) {
        new DeleteTicketTask(dao).execute(ticket);
    }


    private static class InsertTicketTask extends AsyncTask<GameOffline, Void, Void> {
        private GameOfflineDao dao;

        InsertTicketTask(GameOfflineDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(GameOffline... tickets) {
            // Only the first argument is written; both write methods here pass a single record.
            dao.insertAll(new GameOffline[]{tickets[0]});
            return null;
        }
    }


    private static class DeleteTicketTask extends AsyncTask<GameOffline, Void, Void> {
        private GameOfflineDao dao;

        DeleteTicketTask(GameOfflineDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(GameOffline... tickets) {
            dao.delete(tickets[0]);
            return null;
        }
    }


}
