/*
 * Edits one offline game record and keeps the store in step with it. Most mutators take the
 * GameOffline entity, decode its JSON data into offlineGame, change players, ticket counts or
 * ticket validity, then persist through saveGame. saveGame hands the DTO back to the entity with
 * updateData, refreshes the player and ticket totals and inserts the entity through the
 * repository. gameRecord and offlineGame are shared state that each call replaces, so saveGame
 * only works after one of those loaders has set both. Ticket payloads come from TicketGenerator
 * and are split on "@@" into ticket objects, and QR images are built off the main thread by
 * QrCodeTask and delivered through qrCode.
 */
package com.evberix.ui;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evberix.JsonHelper;
import com.evberix.TextUtils;
import com.evberix.TicketGenerator;
import com.evberix.TicketRow;
import com.evberix.db.GameOffline;
import com.evberix.db.viewmodel.TicketRepository;
import com.evberix.offline.PlayerInfo;
import com.evberix.pojo.game.GameOfflineDTO;
import com.evberix.pojo.game.NumberGridDTO;
import com.evberix.pojo.game.PlayerTicketDTO;
import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ticket.TicketNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class GameTicketViewModel extends AndroidViewModel {
    /**
     * Decoded DTO of the record last loaded; it is null until a loader runs and is replaced on
     * every mutator call.
     */
    public GameOfflineDTO offlineGame = null;
    /**
     * Receives bitmaps from QrCodeTask; it is only updated when encoding produced a bitmap.
     */
    public MutableLiveData<Bitmap> qrCode;


    /**
     * Entity that saveGame writes back; it must be set before any save or saveGame throws on the
     * null reference.
     */
    private GameOffline gameRecord;
    private TicketRepository repository;
    private String lastTicketStr;

    public GameTicketViewModel(Application application) {
        super(application);
        repository = new TicketRepository(application);
        MutableLiveData<ArrayList<PlayerTicketDTO>> ticketList = new MutableLiveData<>();
        qrCode = new MutableLiveData<>();
    }

    /**
     * Flattens every player's ticket list in map insertion order; a null or empty map gives an
     * empty list, and null players or empty lists are skipped. Invalidated tickets and players
     * flagged is_deleted are still included.
     */
    public static ArrayList<TicketTamGenDTO> collectTickets(LinkedHashMap<String, PlayerTicketDTO> playerList) {
        ArrayList<TicketTamGenDTO> collector = new ArrayList<>();

        if (playerList == null || playerList.size() == 0) {
            return collector;
        }
        Set<String> keySet = playerList.keySet();
        for (String key : keySet) {
            PlayerTicketDTO ticket = playerList.get(key);
            if (ticket != null) {
                if (!TextUtils.isEmptyList(ticket.ticket_list)) {
                    collector.addAll(ticket.ticket_list);
                }
            }
        }

        return collector;
    }

    /**
     * Sums the sizes of generated ticket lists, not num_ticket; players with 2 and 3 tickets give
     * 5. playerList must not be null because there is no null check here, unlike collectTickets.
     */
    public static int countTickets(LinkedHashMap<String, PlayerTicketDTO> playerList) {
        int i = 0;
        Set<String> keySet = playerList.keySet();
        for (String key : keySet) {
            PlayerTicketDTO ticket = playerList.get(key);
            if (ticket != null) {
                if (!TextUtils.isEmptyList(ticket.ticket_list)) {
                    i += ticket.ticket_list.size();
                }
            }
        }
        return i;
    }

    /**
     * position counts in the map's insertion order: 0 is the first player.
     * Out-of-range positions return null. The method also reloads offlineGame from game as a side
     * effect.
     */
    private PlayerTicketDTO findPlayerTicket(GameOffline game, int position) {
        gameRecord = game;
        offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (offlineGame == null) {
            offlineGame = new GameOfflineDTO();
        }
        PlayerTicketDTO playerTicket = null;
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        // Starts at -1 so the first increment yields 0; position 1 therefore returns the second
        // inserted player.
        int index =-1;
        for (String key : playerTicketHashMap.keySet()) {
            index++;
            playerTicket = playerTicketHashMap.get(key);
            if (index == position) {
                return playerTicket;
            }
        }
        return null;
    }

    /**
     * The returned LiveData emits the stored entity, which callers then pass to the mutators
     * below.
     */
    public LiveData<GameOffline> loadGame(int id) {
        return repository.getTicketById(id);
    }

    /**
     * A null game becomes a new record with the given id and name. Saving at once persists that
     * new record before any edit.
     */
    public GameOfflineDTO openGame(GameOffline game, int id, String gameName) {
        gameRecord = game;
        if (gameRecord == null) {
            gameRecord = new GameOffline(id);
            gameRecord.name = gameName;
        }
        offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (offlineGame == null) {
            offlineGame = new GameOfflineDTO();
        }
        saveChanges();
        return offlineGame;
    }

    private void saveChanges() {
        saveGame();
    }

    public String buildTicketStr(int gameCode, PlayerInfo addPlayerTicket, LinkedHashMap<String, PlayerInfo> playerTicketHashMap) {
        int ticketNum = 1;
        return TicketGenerator.getInstance().buildPayload(addPlayerTicket.ticketCount, addPlayerTicket.playerName, gameCode, ticketNum);
    }

    /**
     * Numbering continues after the tickets already generated: with players holding 2 and 3
     * tickets, the new payload starts at ticket 6. In regenerateTickets each player's list is
     * replaced before the next player is built, so later players are numbered after earlier ones.
     */
    public String buildTicketStr(int gameCode, PlayerTicketDTO addPlayerTicket, LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap) {
        int ticketNum = countTickets(playerTicketHashMap) + 1;
        return TicketGenerator.getInstance().buildPayload(addPlayerTicket.num_ticket, addPlayerTicket.name, gameCode, ticketNum);
    }

    /**
     * Builds a fresh payload from each non-null player's num_ticket and stores both the parsed
     * tickets and the raw payload. The game is locked inside the loop, so a map with no non-null
     * players leaves is_locked as it was, though the save still happens.
     */
    public void regenerateTickets(GameOffline game) {
        this.gameRecord = game;
        offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);

        offlineGame.resetTickets();
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        for (String key : playerTicketHashMap.keySet()) {
            PlayerTicketDTO playerTicket = playerTicketHashMap.get(key);
            if (playerTicket == null) {
                continue;
            }
            String ticketPayload = buildTicketStr(offlineGame.game_id, playerTicket, playerTicketHashMap);

            ArrayList<TicketTamGenDTO> tickets = parseTicketStr(ticketPayload);
            // ArrayList.clone is shallow: the player gets its own list object, but the ticket
            // objects are shared with the parsed list.
            playerTicket.ticket_list = (ArrayList<TicketTamGenDTO>) tickets.clone();
            playerTicket.ticket_str = ticketPayload + "";
            offlineGame.is_locked = true;

        }
        saveChanges();
    }

    /**
     * An unlocked game drops the player by name, which matches the key because addPlayer stores
     * players under their name. A locked game only sets is_deleted, so the entry and its tickets
     * stay and still count in countTickets and ticket numbering.
     */
    public void removePlayerAt(GameOffline game, int position) {
        PlayerTicketDTO removePlayerTicket = findPlayerTicket(game, position);
        if (removePlayerTicket == null) {
            return;
        }
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();

        if (!offlineGame.is_locked) {
            playerTicketHashMap.remove(removePlayerTicket.name);
        } else {
            removePlayerTicket.is_deleted = true;
        }

        saveChanges();
    }

    /**
     * Accepts counts from 0 to 12 inclusive. A bad position or a count out of range returns
     * without saving. Only num_ticket changes, and the existing ticket_list stays until
     * regenerateTickets runs.
     */
    public void setPlayerTicketCount(GameOffline game, int position, int count) {
        PlayerTicketDTO playerTicket = findPlayerTicket(game, position);
        if (playerTicket == null) {
            return;
        }
        if (count < 0 || count > 12) {
            return;
        }
        playerTicket.num_ticket = count;
        saveChanges();

    }

    /**
     * Stores the grid and pushes number to every ticket of every player.
     */
    public void applyNumberGrid(GameOffline game, int number, NumberGridDTO numberGridData) {
        gameRecord = game;
        offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (offlineGame == null) {
            offlineGame = new GameOfflineDTO();
        }
        offlineGame.numberGridData = numberGridData;
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        for (String key : playerTicketHashMap.keySet()) {
            PlayerTicketDTO playerTicket = playerTicketHashMap.get(key);
            if (playerTicket == null) {
                continue;
            }
            if (TextUtils.isEmptyList(playerTicket.ticket_list)) {
                continue;
            }
            for (int i = 0; i < playerTicket.ticket_list.size(); i++) {
                TicketTamGenDTO ticket = playerTicket.ticket_list.get(i);
                // Marks the number on every ticket, including invalidated ones and tickets of
                // players flagged is_deleted.
                ticket.markNumber(number);
            }
        }
        saveGame();
    }

    /**
     * Persists a DTO the caller has already edited instead of decoding gameRecord.data, and keeps
     * that same object as offlineGame; the save steps match saveGame.
     */
    public void saveOfflineGame(GameOffline game, GameOfflineDTO offlineGame) {
        gameRecord = game;
        this.offlineGame = offlineGame;
        gameRecord.updateData(this.offlineGame);
        gameRecord.numPlayer = this.offlineGame.getAllPlayerHashList().size();
        gameRecord.numTicket = GameTicketViewModel.countTickets(this.offlineGame.getAllPlayerHashList());
        repository.insert(gameRecord);
    }

    /**
     * Finds the owner through ticket.gamePlayerName, then invalidates every ticket in that
     * player's list whose ticketId matches. Undecodable data, an unknown player or an empty list
     * returns without saving, unlike the loaders that fall back to a new DTO.
     */
    public void invalidateTicket(GameOffline game, TicketTamGenDTO ticket) {
        this.gameRecord = game;
        this.offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (this.offlineGame == null) {
            return;
        }
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        PlayerTicketDTO playerTicket = playerTicketHashMap.get(ticket.gamePlayerName);
        if (playerTicket == null) return;
        if (TextUtils.isEmptyList(playerTicket.ticket_list)) return;
        for (int j = 0; j < playerTicket.ticket_list.size(); j++) {
            TicketTamGenDTO rawTicket = playerTicket.ticket_list.get(j);
            if (ticket.ticketId == rawTicket.ticketId) {
                rawTicket.isValid = false;
            }

        }
        saveChanges();
    }

    /**
     * The game data must decode, since offlineGame is used without a null check. put replaces any
     * player with the same name, dropping that player's tickets. The new player starts with the
     * game's default ticket count and gets no tickets until they are generated.
     */
    public void addPlayer(GameOffline game, String playerName) {
        this.gameRecord = game;
        this.offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = this.offlineGame.getAllPlayerHashList();
        PlayerTicketDTO addPlayerTicket = new PlayerTicketDTO(playerName);
        addPlayerTicket.num_ticket = offlineGame.default_num_ticket;
        playerTicketHashMap.put(playerName, addPlayerTicket);
        saveChanges();
    }

    /**
     * Tickets are generated at once. Numbering is computed before the player is put into the map,
     * so it counts an existing same-name entry's tickets even though put then replaces that entry.
     */
    public void addPlayerWithTickets(GameOffline game, String playerName, int ticketCount) {
        this.gameRecord = game;
        this.offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = this.offlineGame.getAllPlayerHashList();
        PlayerTicketDTO addPlayerTicket = new PlayerTicketDTO(playerName);
        addPlayerTicket.num_ticket = ticketCount;
        String ticketPayload = buildTicketStr(offlineGame.game_id, addPlayerTicket, playerTicketHashMap);

        ArrayList<TicketTamGenDTO> tickets = parseTicketStr(ticketPayload);
        addPlayerTicket.ticket_list = (ArrayList<TicketTamGenDTO>) tickets.clone();
        addPlayerTicket.ticket_str = ticketPayload + "";

        playerTicketHashMap.put(playerName, addPlayerTicket);
        saveChanges();
    }

    /**
     * Keeps the default within 0 to 12: an increment is refused at 12 and a decrement at 0. A
     * refused change returns without saving. An accepted change overwrites every non-null player's
     * num_ticket, including counts set through setPlayerTicketCount.
     */
    public void changeDefaultTicketCount(GameOffline game, boolean increment) {

        this.gameRecord = game;
        this.offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (this.offlineGame == null) {
            offlineGame = new GameOfflineDTO();
        }
        if (increment) {
            if (offlineGame.default_num_ticket > 11) {
                return;
            }
            offlineGame.default_num_ticket++;

        } else {
            if (offlineGame.default_num_ticket <= 0) {
                return;
            }
            offlineGame.default_num_ticket--;
        }
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        for (String key : playerTicketHashMap.keySet()) {
            PlayerTicketDTO playerTicket = playerTicketHashMap.get(key);
            if (playerTicket == null) {
                continue;
            }
            playerTicket.num_ticket = offlineGame.default_num_ticket;
        }
        saveChanges();
    }

    public ArrayList<TicketTamGenDTO> parseTicketStr(String ticketStr) {
        ArrayList<TicketTamGenDTO> tickets = new ArrayList<>();
        if (ticketStr != null && ticketStr.length() > 0) {
            String[] tokens = ticketStr.split("@@");
            String playerName = tokens[1];
            String gameCode = tokens[2];
            int number = Integer.parseInt(tokens[3]);
            int ticketIndex = Integer.parseInt(tokens[4]);
            TicketNumber ticketNumber = new TicketNumber(number, gameCode);
            for (int i = 5; i < tokens.length; i++) {
                TicketTamGenDTO ticket = new TicketTamGenDTO(tokens[i], ticketNumber.getGameCode(), ticketNumber.getPaddedNumber(), ticketIndex);
                tickets.add(ticket);
                ticketIndex++;
            }
        }
        return tickets;
    }

    /**
     * Returns the game to its unlocked setup: default of one ticket, a fresh number grid, tickets
     * reset and every non-null player's num_ticket set to 1. Players stay in the map.
     */
    public void resetGame(GameOffline game) {
        this.gameRecord = game;
        this.offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (this.offlineGame == null) {
            this.offlineGame = new GameOfflineDTO();
        }
        offlineGame.default_num_ticket = 1;
        offlineGame.resetTickets();
        offlineGame.is_locked = false;
        offlineGame.numberGridData =new NumberGridDTO();
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        for (String key : playerTicketHashMap.keySet()) {
            PlayerTicketDTO playerTicket = playerTicketHashMap.get(key);
            if (playerTicket == null) {
                continue;
            }
            playerTicket.num_ticket = offlineGame.default_num_ticket;
        }

        saveChanges();

    }

    /**
     * ticketIndex is a 0-based position in the player's list, not a ticketId. The method saves and
     * returns true only when that position exists, and returns false without saving for an unknown
     * player, an empty list or an index out of range.
     */
    public boolean invalidatePlayerTicket(GameOffline game, String playerName, int ticketIndex) {
        gameRecord = game;
        offlineGame = JsonHelper.getInstance().fromJson(gameRecord.data, GameOfflineDTO.class);
        if (offlineGame == null) {
            offlineGame = new GameOfflineDTO();
        }
        LinkedHashMap<String, PlayerTicketDTO> playerTicketHashMap = offlineGame.getAllPlayerHashList();
        PlayerTicketDTO ticket = playerTicketHashMap.get(playerName);
        if (ticket == null) return false;
        boolean isInvalidate = false;
        if (!TextUtils.isEmptyList(ticket.ticket_list)) {
            for (int k = 0; k < ticket.ticket_list.size(); k++) {
                if (ticketIndex == k) {
                    ticket.ticket_list.get(k).isValid = false;
                    isInvalidate = true;
                }
            }
            if (isInvalidate) {
                saveChanges();
                return true;
            }
        }
        return false;
    }

    /**
     * Parses with the same token layout and rules as parseTicketStr but builds TicketRow objects
     * for display.
     */
    public ArrayList<TicketRow> parseTicketsForDisplay(String ticketStr) {
        ArrayList<TicketRow> tickets = new ArrayList<>();
        if (ticketStr != null && ticketStr.length() > 0) {
            String[] tokens = ticketStr.split("@@");
            String playerName = tokens[1];
            String gameCode = tokens[2];
            int number = Integer.parseInt(tokens[3]);
            int ticketIndex = Integer.parseInt(tokens[4]);
            TicketNumber ticketNumber = new TicketNumber(number, gameCode);
            for (int i = 5; i < tokens.length; i++) {
                TicketRow ticket = new TicketRow(tokens[i], ticketNumber.getGameCode(), ticketNumber.getPaddedNumber(), ticketIndex);
                tickets.add(ticket);
                ticketIndex++;
            }
        }
        return tickets;
    }

    public MutableLiveData<Bitmap> getQrCode() {
        return qrCode;
    }

    /**
     * Null, empty or whitespace-only input is ignored. Otherwise the bitmap arrives later on
     * qrCode, and an encoding failure leaves qrCode unchanged.
     */
    public void generateQrCode(String qrData) {
        if (qrData == null || qrData.trim().equalsIgnoreCase("") || qrData.trim().isEmpty()) return;
        new QrCodeTask(getApplication(), qrData, qrCode).execute("");
    }

    public void checkLastTicketStr() {

        if (lastTicketStr != null && lastTicketStr.length() > 0) {

        }
    }

    public void resetLastTicketStr() {
        this.lastTicketStr = "";
    }

    /**
     * gameRecord and offlineGame must both be set first. numPlayer counts every map entry,
     * including players flagged is_deleted. numTicket counts generated tickets, including
     * invalidated ones.
     */
    public void saveGame() {
        gameRecord.updateData(offlineGame);
        gameRecord.numPlayer = offlineGame.getAllPlayerHashList().size();
        gameRecord.numTicket = GameTicketViewModel.countTickets(offlineGame.getAllPlayerHashList());
        repository.insert(gameRecord);
    }

}
