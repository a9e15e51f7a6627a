/*
 * Holds one player's name, requested ticket count, generated tickets and notes text, with helpers
 * to step the count and clear the tickets.
 */
package com.evberix.pojo.game;

import java.util.ArrayList;

public class PlayerTicketDTO {
    public boolean is_deleted = false;
    public String name;
    public int num_ticket;
    public ArrayList<TicketTamGenDTO> ticket_list = new ArrayList<>();

    public String ticket_str = "";
    public boolean isEditMode = false;

    public PlayerTicketDTO(String player_name) {
        this.name = player_name;
    }

    /**
     * Steps num_ticket by one within 0 to 12; plus at 12 or minus at 0 leaves it unchanged.
     */
    public void plusMinus(boolean plus) {
        if (plus) {
            if (num_ticket < 12) {
                this.num_ticket = num_ticket + 1;
            }
        } else {
            if (num_ticket > 0) {
                this.num_ticket = num_ticket - 1;
            }
        }
    }

    /**
     * Use this function to reset your Ticket
     */
    public void resetTickets(){
        // Name and num_ticket are kept; a null list is replaced before clearing.
        if (ticket_list == null) {
            this.ticket_list = new ArrayList<>();
        }

        this.is_deleted = false;
        this.ticket_list.clear();
        this.ticket_str = "";
    }
}
