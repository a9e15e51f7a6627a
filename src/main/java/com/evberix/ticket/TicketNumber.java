/*
 * Holds a ticket number with its game code and renders the number zero-padded to four digits, so 7
 * becomes 0007 and 1234 stays 1234.
 */
package com.evberix.ticket;

public class TicketNumber {
    public String gameCode;
    public int number;

    public TicketNumber(int number, String gameCode) {
        this.number = number;
        this.gameCode = gameCode;
    }

    public String getPaddedNumber(){
        return (number<10)?"000"+number+"":(number<100)?"00"+number+"":(number<1000)?"0"+number+"":number+"";
    }

    public String getGameCode() {
        return gameCode;
    }
}
