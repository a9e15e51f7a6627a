/*
 * Declares the game_offline operations: observable reads of all rows or of one id, a single-row
 * delete and a batch insert.
 */
package com.evberix.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface GameOfflineDao {
  LiveData<List<GameOffline>> getAll();

  LiveData<GameOffline> getById(int id);

  void delete(GameOffline dto);

  void insertAll(GameOffline... dtos);
}
