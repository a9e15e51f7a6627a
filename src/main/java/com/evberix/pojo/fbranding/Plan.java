/*
 * Describes a plan entry that counts as valid only when it is active and its id is not blank; min,
 * max, name and desc are not checked.
 */
package com.evberix.pojo.fbranding;

import com.evberix.TextUtils;

public class Plan {
    public boolean active = true;

    public String id;
    public int min;
    public int max;
    public String name;
    public String desc;

    public boolean isValid() {
        if(!active) {
            return false;
        }

        if (TextUtils.isBlank(id))
            return false;

        return true;
    }
}
