/*
 * Serializable app configuration holding a version, names, package ids and link fields, each with
 * a starting value; branding starts false, and the link, number and target fields start empty.
 */
package com.evberix.pojo.fclaim;

import java.io.Serializable;

public class FConfig implements Serializable {
    public int min_version = 0;
    public String app_name ="Tambola App";
    public String ticket_name ="Tambola App";
    public boolean branding ;

    public String share_package_id = "com.evberix";
    public String link_package_id = "";
    public String link_url_data = "";
    public String link_url = "";
    public String mob_number = "";

    public String target_package_id = "";
}
