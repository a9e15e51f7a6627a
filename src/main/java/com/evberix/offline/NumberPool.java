/*
 * Holds the numbers 1 to 90 in random order, with currentNumber starting at -1.
 */
package com.evberix.offline;

import java.util.ArrayList;
import java.util.Collections;

public class NumberPool
{
    public ArrayList<Integer> numbers=new ArrayList<Integer>();

    public int currentNumber=-1;

    public NumberPool()
    {
        for (int i = 1; i <= 90; i++) {
            numbers.add(Integer.valueOf(i));
        }
        Collections.shuffle(numbers);
    }

}
