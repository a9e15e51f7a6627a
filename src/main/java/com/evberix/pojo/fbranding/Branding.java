/*
 * Holds the branding plans and a validity check that needs the active flag set and a non-empty
 * plan list; entries and max are not checked.
 */
package com.evberix.pojo.fbranding;

import com.evberix.TextUtils;

import java.util.ArrayList;

public class Branding {
    public boolean active = true;
    public int max;
    public ArrayList<Plan> list;

    public boolean isValid() {
        if (!active)
            return false;

        if (TextUtils.isEmptyList(list))
            return false;

        return true;
    }
}
