/*
 * Public fields with no logic: int settings and two lists of package names, which a reflective
 * JSON mapper such as the Gson instance in AppUtil can fill by field name.
 */
package security.telvevik.com.commonlib;

import java.util.List;

public class DefaultJson
{
    public int battery_charging;
    public int battery_full_ranking_list;
    public int battery_full_msg;
    public int battery_full_msg_slide;
    public int battery_setting_list;
    public int loading_gailv;
    public int clean_full_success;
    public int clean_full_mng;
    public int clean_full_file;
    public int clean_full_speedup;
    public int callrecord_playfull;
    public int security_virus_full;
    public int security_virus_native;
    public int clean_showinter;
    public int version;
    public List<String> battery_packageName;
    public List<String> clean_packageName;
}
