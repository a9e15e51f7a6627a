/*
 * One ticket box: its number as text, with "-1" used by the decoder for an empty box, and whether
 * it is marked.
 */
package com.evberix.pojo.game;

public class TicketNumberDTO {
    public String ticketNumber = "1";
    public boolean isSelected = false;

    public TicketNumberDTO(String ticketNumber, Boolean isSelected) {
        this.ticketNumber = ticketNumber;
        this.isSelected = isSelected;
    }
}
