/*
 * Decodes a compact ticket string into 27 boxes on construction and marks drawn numbers by
 * matching their text.
 */
package com.evberix.pojo.game;

import java.util.ArrayList;

public class TicketTamGenDTO {
    public String gameId;
    public String gamePlayerName;
    public int ticketId;
    public String ticketStr;
    public boolean isValid = true;
    public ArrayList<TicketNumberDTO> boxArr = new ArrayList<>();

    public TicketTamGenDTO(String ticketStr, String gamePlayerName, String gameId, int ticketId) {
        this.ticketId = ticketId;
        this.gamePlayerName = gamePlayerName;
        this.gameId = gameId;

        this.ticketStr = ticketStr;
        decode();
    }

    public String getDisplayTicketNumber() {
        /*0001,0010,0100,1000 */
        String str = "";
        // Pads the id to four digits: 7 gives "0007", 42 gives "0042", and 1000 or more is shown
        // unchanged.
        if (this.ticketId < 10) {
            str += "000";
        } else if (this.ticketId < 100) {
            str += "00";
        }else if (this.ticketId < 1000) {
            str += "0";
        }

        str += this.ticketId + "";
        return str;
    }

    public void decode() {
        this.boxArr.clear();
        // Each digit is a count of blank boxes, followed by a two-digit number. For "005112", '0'
        // reads "05", stored as "5"; then '1' adds one blank and reads "12", giving 5, -1, 12
        // before padding. A non-digit count throws NumberFormatException, and a string ending
        // mid-number throws from substring.
        for (int i = 0; i < this.ticketStr.length(); i++) {
            String str = "" + this.ticketStr.charAt(i);
            int blankCount = Integer.parseInt(str);
            for (int j = 0; j <= blankCount; j++) {
                if (j == blankCount) {
                    String numstr = ticketStr.substring(i + 1, (i + 3));
                    String ch1 = "" + numstr.charAt(0);
                    if (ch1.equalsIgnoreCase("0")){
                        numstr = "" + numstr.charAt(1);
                    }
                    this.boxArr.add(new TicketNumberDTO(numstr, false));
                    // Moves to the second number digit, so the loop increment lands on the next
                    // count digit.
                    i = i + 2;
                } else {
                    this.boxArr.add(new TicketNumberDTO("-1", false));
                }
            }
        }

        //pad with empty boxes up to 27
        for (int k = this.boxArr.size(); k < 27; k++) {
            this.boxArr.add(new TicketNumberDTO("-1", false));
        }
    }

    public void markNumber(int num) {
        for (int i = 0; i < this.boxArr.size(); i++) {
            TicketNumberDTO t = this.boxArr.get(i);
            // Matches on text, which works because decode drops the leading zero; every matching
            // box is marked.
            if (t.ticketNumber.equals("" + num)) {
                t.isSelected = true;
            }
        }
    }
}
