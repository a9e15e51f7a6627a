/*
 * Holds ticket styling as color strings and text sizes, and turns each color into an int through
 * TextUtils.parseColorOr with a per-field fallback. Text sizes are returned as stored and start at
 * 12. brand_name is filled from RemoteConfig when an instance is created, so RemoteConfig must be
 * usable at that point.
 */
package com.evberix.pojo.fbranding;

import com.evberix.RemoteConfig;
import com.evberix.TextUtils;

public class FTicket {
    public String id;
    public String header_bg_color;
    public String grid_color;
    public String num_color;
    public String box_color;
    public String sel_num_color;
    public String sel_box_color;
    public String brand_text_color;
    public int brand_text_size = 12; //default : 12;
    public String player_text_color;
    public int player_text_size = 12; //default : 12;
    public boolean active = true;
    public String brand_name = RemoteConfig.getInstance().getTicketName();

    public int getHeaderBgColor() {
        return TextUtils.parseColorOr(header_bg_color, DEFAULT_HEADER_BG);
    }

    public int getGridBorderColor() {
        return TextUtils.parseColorOr(grid_color, DEFAULT_GRID_COLOR);
    }

    public int getNumTextColor() {
        return TextUtils.parseColorOr(num_color, DEFAULT_NUM_COLOR);
    }

    public int getBoxColor() {
        return TextUtils.parseColorOr(box_color, DEFAULT_BOX_COLOR);
    }

    public int getSelNumTextColor() {
        return TextUtils.parseColorOr(sel_num_color, DEFAULT_SEL_NUM_COLOR);
    }

    public int getSelBoxColor() {
        return TextUtils.parseColorOr(sel_box_color, DEFAULT_SEL_BOX_COLOR);
    }

    public int getBrandTextColor() {
        return TextUtils.parseColorOr(brand_text_color, DEFAULT_NAME_COLOR);
    }

    public int getBrandTextSize() {
        return brand_text_size;
    }

    /**
     * Player text shares DEFAULT_NAME_COLOR with brand text, so both fall back to the same color.
     */
    public int getPlayerTextColor() {
        return TextUtils.parseColorOr(player_text_color, DEFAULT_NAME_COLOR);
    }

    public int getPlayerTextSize() {
        return player_text_size;
    }

    /**
     * These are static but not final, so reassigning one changes the fallback for every instance.
     */
    public static int DEFAULT_HEADER_BG = 0xfff3e5f5;
    public static int DEFAULT_GRID_COLOR = 0xff6a1b9a;
    public static int DEFAULT_NUM_COLOR = 0xff000000;
    public static int DEFAULT_BOX_COLOR = 0xffffffff;
    public static int DEFAULT_NAME_COLOR = 0xff00695c;
    public static int DEFAULT_SEL_NUM_COLOR = 0xffffffff;
    public static int DEFAULT_SEL_BOX_COLOR = 0xffff0000;

}
