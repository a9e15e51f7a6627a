/*
 * One decoded ticket cell: its text value, where "-1" marks a blank, and a marked flag.
 */
package com.evberix;

public class TicketCell {
    public String value = "1";
    public boolean marked = false;
    public TicketCell(String value,Boolean marked) {
        this.value = value;
        this.marked = marked;
    }
}
