/*
 * Holds one number and whether it has been marked; cells start unmarked.
 */
package com.evberix;

public class NumberCell {
    public boolean marked = false;
    public int number;

    public NumberCell(int num) {
        this.number = num;
    }
}
