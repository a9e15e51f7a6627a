/*
 * Holds one player's name, ticket rows, ticket count, active flag and notes, which start empty.
 */
package com.evberix.offline;

import com.evberix.TicketRow;

import java.util.ArrayList;

public class PlayerInfo
{
    public String playerName;

    public int ticketCount;

    public boolean isActive = false;

    public ArrayList<TicketRow> tickets=new ArrayList<TicketRow>();

    public String notes="";
    public PlayerInfo(String playerName) {
        this.playerName=playerName;

    }

}
