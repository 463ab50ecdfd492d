package com.lorletec.tv.sdk.config;

/**
 * The manifest's meta-data of the same names.
 */
public class DWBConfigInfo {
    public String dwb_game_channel;
    public String dwb_appkey;
    public String dwb_appsecret;
    public String dwb_mch_id;
    public String dwb_mch_formid;
}
