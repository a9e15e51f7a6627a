/*
 * Builds PlayerInfo entries keyed by player name from the ticket lists in gameTickets, alongside a
 * shuffled number pool and a random session id. getPlayers runs the merge, which only proceeds
 * when gameTickets and playerNames are both non-null, non-empty and of equal size, and afterwards
 * nulls both source maps either way.
 */
package com.evberix.offline;

import com.evberix.TicketRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

public class PlayerMerger
{
    public LinkedHashMap<String,ArrayList<TicketRow>> gameTickets=new LinkedHashMap<String, ArrayList<TicketRow>>();
    public NumberPool numberPool=new NumberPool();
    public LinkedHashMap<String, String> playerNames = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, PlayerInfo> playersByName = new LinkedHashMap<String, PlayerInfo>();
    public LinkedHashMap<String, PlayerInfo> getPlayers()
    {
        // After the first call the source maps are null, so later calls skip merging and return
        // the map as it stands.
        mergePlayers();
        System.out.println("LAST merging player allPlayerHash size "+playersByName.size());
        return playersByName;
    }
    public int sequence=1;
    public boolean merged=false;
    public int sessionId=0;
    public PlayerMerger()
    {
        Random rand=new Random();

        // nextInt(9999) gives 0 to 9998, so the id falls in 1 to 9999.
        sessionId=rand.nextInt(9999)+1;

    }

    private void mergePlayers()
    {
        System.out.println("merging start");
        if( gameTickets!=null && gameTickets.size() >0 && playerNames!=null && playerNames.size() >0)
        {
            System.out.println(gameTickets.size()+" merging start 1 "+playerNames.size());
            // Only the sizes are compared; the playerNames entries are never read, and the names
            // come from the gameTickets keys.
            if( gameTickets.size() ==playerNames.size())
            {
                System.out.println(gameTickets.size()+" merging start 2 "+playerNames.size());
                Iterator iterator = gameTickets.keySet().iterator();

                while (iterator.hasNext())
                {

                    String playerName = (String) iterator.next();
                    ArrayList<TicketRow> tickets = gameTickets.get(playerName);
                    if(tickets==null)
                    {
                        continue;
                    }

                    // A fresh PlayerInfo replaces any earlier entry for the same name; its ticket
                    // list is the same object held in gameTickets, not a copy.
                    PlayerInfo pi = new PlayerInfo( playerName);

                    pi.ticketCount = tickets.size();

                    pi.tickets = tickets;

                    pi.tickets = tickets;

                    playersByName.put(playerName, pi);
                    System.out.println("merging player "+playerName);
                    merged=true;
                }
            }
        }
        System.out.println("merging player allPlayerHash size "+playersByName.size());

        //Once merging is done, the source maps can be freed.
        gameTickets=null;
        playerNames=null;
    }


}
