/*
 * Holds one offline game: the shuffled number grid, the ticket style and plan, and a name-keyed
 * map of player ticket sets. A new game gets a random id from 1 to 9999. The merger constructor
 * instead rebuilds the grid, players and tickets from a PlayerMerger and takes its id, ticket
 * count and lock flag. resetTickets starts a fresh round for the same players by clearing style,
 * plan and every player's tickets and drawing a new id.
 */
package com.evberix.pojo.game;

import com.evberix.TextUtils;
import com.evberix.TicketCell;
import com.evberix.TicketRow;
import com.evberix.offline.PlayerInfo;
import com.evberix.offline.PlayerMerger;
import com.evberix.pojo.fbranding.FTicket;
import com.evberix.pojo.fbranding.Plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

public class GameOfflineDTO {
    public Plan plan;
    public int default_num_ticket = 1;
    public boolean is_locked = false;

    public NumberGridDTO numberGridData = new NumberGridDTO();
    public FTicket f_ticket;

    public int game_id;
    public LinkedHashMap<String,PlayerTicketDTO> allPlayerHash = new LinkedHashMap<>();

    public GameOfflineDTO() {
        Random r = new Random();
        // nextInt(9999) returns 0 to 9998, so the id falls in 1 to 9999.
        this.game_id = r.nextInt(9999) +1;
    }

    public GameOfflineDTO(PlayerMerger playerMerger) {
        // A null merger, or one whose merge returns false, gets a random id like the default
        // constructor; fields the merge does not touch keep their initial values.
        if (playerMerger == null || !mergingOldDataIfAny(playerMerger)) {
            Random r = new Random();
            this.game_id = r.nextInt(9999) + 1;
        }
    }

    private boolean mergingOldDataIfAny(PlayerMerger playerMerger) {
        if (playerMerger.numberPool == null && playerMerger.playersByName == null) {
            System.out.println("merging not required");
            return false;
        }

        // The number list is cloned, so adding or removing numbers in this game leaves the
        // merger's list as it was; startIndex carries over the current position.
        numberGridData.numArr = (ArrayList<Integer>) playerMerger.numberPool.numbers.clone();
        numberGridData.startIndex = playerMerger.numberPool.currentNumber;
        LinkedHashMap<String, PlayerInfo> players = playerMerger.playersByName;
        if (players != null && players.size() > 0) {
            for (String playerName : playerMerger.playersByName.keySet()) {
                PlayerInfo playerInfo = playerMerger.playersByName.get(playerName);
                if (playerInfo == null) continue;
                //all_player_hash
                PlayerTicketDTO playerTicketDTO = new PlayerTicketDTO(playerName);
                playerTicketDTO.is_deleted = playerInfo.isActive;
                playerTicketDTO.num_ticket = playerInfo.ticketCount;
                playerTicketDTO.ticket_str = playerInfo.notes;
                // The LinkedHashMap keeps players in the merger's iteration order.
                this.allPlayerHash.put(playerName,playerTicketDTO);

                //Tickets
                if (TextUtils.isEmptyList(playerInfo.tickets)) continue;
                for (int i = 0; i < playerInfo.tickets.size(); i++) {
                    TicketRow playerTicket = playerInfo.tickets.get(i);
                    // The constructor decodes the encoded string into boxes; those are then
                    // discarded and rebuilt from the stored cells so each box keeps its saved
                    // marked state.
                    TicketTamGenDTO ticketDTO = new TicketTamGenDTO(playerTicket.encoded,playerTicket.label, playerTicket.caption, playerTicket.index);
                    playerTicketDTO.ticket_list.add(ticketDTO);

                    //replace the generated boxes with the stored ones
                    ticketDTO.boxArr.clear();
                    for (int j = 0; j < playerTicket.cells.size(); j++) {
                        TicketCell cell = playerTicket.cells.get(j);
                        TicketNumberDTO numberDTO = new TicketNumberDTO(cell.value,cell.marked);
                        ticketDTO.boxArr.add(numberDTO);
                    }
                }
            }
        }
        game_id = playerMerger.sessionId;
        default_num_ticket = playerMerger.sequence;
        is_locked = playerMerger.merged;
        return true;
    }

    // =========================== Getter =============================

    public LinkedHashMap<String,PlayerTicketDTO> getAllPlayerHashList() {
        return allPlayerHash;
    }

    // ============================= Logical Fun =========================

    /**
     * Use this function to reset the game id and all tickets on this Game
     */
    public void resetTickets(){
        // Player entries stay in the map; only their tickets and notes are cleared.
        f_ticket = null;
        plan = null;

        //New game id
        Random r = new Random();
        this.game_id = r.nextInt(9999) +1;

        LinkedHashMap<String,PlayerTicketDTO> all_player_hash = getAllPlayerHashList();
        for (String playerName : all_player_hash.keySet()){
            PlayerTicketDTO playerTicketDTO = all_player_hash.get(playerName);
            if (playerTicketDTO == null) continue;
            playerTicketDTO.resetTickets();
        }
    }
}
