/*
 * Builds the pool of numbers 1 to 90 in random order; startIndex stays -1 until a merged game sets
 * it.
 */
package com.evberix.pojo.game;

import java.util.ArrayList;
import java.util.Collections;

public class NumberGridDTO {
    public int startIndex = -1;
    public ArrayList<Integer> numArr = new ArrayList<Integer>();

    public NumberGridDTO() {
        for (int i = 1; i < 91; i++) {
            numArr.add(i);
        }
        Collections.shuffle(numArr);
    }
}
