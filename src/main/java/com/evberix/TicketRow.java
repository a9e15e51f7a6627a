/*
 * Holds one encoded ticket with its label, caption and index, and expands the encoding on
 * construction into 27 cells, three rows of nine.
 */
package com.evberix;

import java.util.ArrayList;

public class TicketRow {
    public ArrayList<TicketCell> cells = new ArrayList<TicketCell>();
    public String encoded = "";
    public String label = "";
    public int index = 0;
    public String caption = "";
    public boolean complete = true;

    public TicketRow(String encoded, String label, String caption, int index) {
        this.index = index;
        this.label = label;
        this.caption = caption;
        this.encoded = encoded;
        decode();
    }

    // Expands the encoded ticket (blank count + two digits per number) into 27 cells.
    public void decode(){
        cells.clear();
        Boolean marked = false;

        // Example: "105223" gives -1, 5, -1, -1, 23, and the missing 22 blanks are padded
        // afterwards.
        for(int i=0;i<encoded.length();i++){
            // Each count is a single digit, so any other character throws NumberFormatException.
            int blanks = Integer.parseInt(""+encoded.charAt(i));
            for(int j=0;j<=blanks;j++){
                if(j==blanks){
                    String value = (encoded.substring(i+1, i+3));
                    // The leading zero is stripped, so "05" shows as "5".
                    if((""+value.charAt(0)).equalsIgnoreCase("0")){
                        value = ""+value.charAt(1);
                    }
                    cells.add(new TicketCell(value,marked));
                    // Skips the two digits just read, so the loop's i++ lands on the next count.
                    i=i+2;
                } else {
                    cells.add(new TicketCell("-1",marked));
                }
            }
        }

        int size = cells.size();
        for(int i=size;i<27;i++){
            cells.add(new TicketCell("-1",marked));
        }
    }
}
