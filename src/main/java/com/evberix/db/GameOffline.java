/*
 * Row object for the game_offline table whose public fields the DAO reads and writes directly;
 * updateData serializes a DTO into data as JSON and stamps lastVisitDate with the current time.
 */
package com.evberix.db;

import com.evberix.JsonHelper;
import com.evberix.TextUtils;
import com.evberix.pojo.game.GameOfflineDTO;

import java.util.Date;

public class GameOffline {
  public int gameId;
  public String name = "Tambola90";
  public String desc = "version_14";
  public Date createDate = new Date();
  public Date lastVisitDate = new Date();
  public String data;
  public int numPlayer;
  public int numTicket;
  public int ticketType = 1;

  public GameOffline() {
  }

  public GameOffline(int gameId) {
    this.gameId=gameId;
  }
  public void updateData(GameOfflineDTO gameOfflineDTO){
    this.data = JsonHelper.getInstance().toJson(gameOfflineDTO);
    this.lastVisitDate = new Date();
  }

  /**
   * True only when desc, ignoring case, equals the fixed label below; a blank or null desc gives
   * false.
   */
  public boolean isDescriptionValid(){
    if(TextUtils.isBlank(this.desc)){
      return false;
    }else {
      return this.desc.equalsIgnoreCase("Game Description:");
    }
  }
}
