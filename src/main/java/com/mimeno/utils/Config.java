/*
 * Holds application-wide values: preference keys, database names, handler message codes, timing
 * numbers and display state, plus a few static helpers. Most fields are final constants. The
 * non-final statics (IsCmwap, ACTIVITYSTATE, the event coordinates, scale, HC and the orientation
 * flags) are global mutable state shared by any code that touches them. isCMWap writes IsCmwap
 * from the active network. getProxy builds a new HTTP proxy object on each call.
 */
package com.mimeno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class Config {

    public static final boolean   DEBUG                             = true;
    public static final boolean   TEST                              = false;
    public static final String    DATABASE_NAME                     = "mimeno.db";
    public static final String    DATABASE_TABLE_HISTORYLIST        = "historymark";
    public static final String    DATABASE_TABLE_INOWLIST           = "meixunlist";
    public static final String    DATABASE_TABLE_ONENODENEW         = "nodemark";
    public static final String    DATABASE_TABLE_ONENODERELATE      = "relatemark";
    public static final int       DATABASE_VERSION                  = 3;
    public static final String    SERVER_PKGID                      = "2036";
    public static final String    TID                               = "130";
    public static final String    SERVER_PID                        = "4.2";

    public static final String    SERVER_URL                        = "http://s.server.example";
    public static final String    BROADCAST_HEARTBEAT_FINISH        = "10002";
    public static final String    HAVE_NEW                          = "10001";
    public static final String    SMSNUMBER                         = "smsnumber";
    public static final String    SMSCONTENT                        = "smscontent";
    /**
     * Handler message codes 1 through 14, each distinct so a single switch can tell them apart; a
     * new code must not reuse one.
     */
    public static final int       HANDLER_SUCCESS                   = 1;
    public static final int       HANDLER_HASNEW                    = 2;
    public static final int       HANDLER_FORCEUPDATE               = 3;
    public static final int       HANDLER_SERVERERROR               = 4;
    public static final int       HANDLER_NETERROR                  = 5;
    public static final int       HANDLER_SHOWLIST                  = 6;
    public static final int       HANDLER_SHOWPIC                   = 7;
    public static final int       HANDLER_FAILED                    = 8;
    public static final int       HANDLER_HASMORE                   = 9;
    public static final int       HANDLER_NOMORE                    = 10;
    public static final int       HANDLER_NOTIFI                    = 11;
    public static final int       HANDLER_NETCHANGE_FINISH          = 12;
    public static final int       HANDLER_SHOW_ROOMBUTTON           = 13;
    public static final int       HANDLER_HIDE_ROOMBUTTON           = 14;

    public static final int       PIC_COUNT                         = 20;
    public static final int       NEWS_COUNT                        = 120;
    /**
     * Preference key strings: changing one leaves values already saved under the old string
     * unreadable through the new key.
     */
    public static final String    PREFS_HISSTAMP_NEWS               = "hisstamp";
    public static final String    PREFS_HISSTAMP_PIC                = "pichisstamp";
    public static final String    PREFS_MSGSTAMP_NEWS               = "msgstamp";
    public static final String    PREFS_MSGSTAMP_PIC                = "picmsgstamp";
    public static final String    PREFS_HASREG                      = "hasreg";
    public static final String    PREFS_COLUMNLIST                  = "columnlist";
    public static final String    PREFS_TAB                         = "tab";
    public static final String    PREFS_TABID                       = "tabid";
    public static final String    PREFS_PICTHUMB                    = "thumbs";
    public static final String    PREFS_PICTURES                    = "pictures";
    public static final String    PREFS_IMSGS                       = "imsgs";
    public static final String    PREFS_ATS                         = "ats";
    public static final String    PREFS_AT                          = "at";
    public static final String    PREFS_WIDGET                      = "widget";
    public static final String    PREFS_IMSGSTAMP                   = "imsgstamp";
    public static final String    PREFS_NC                          = "nc";
    public static final String    PREFS_WEATHER                     = "weather";
    public static final String    PREFS_VER                         = "ver";
    public static final String    PREFS_CHANNELID                   = "channelid";
    public static final String    PREFS_NEWS_HELP                   = "newshelp";
    public static final String    PREFS_DEFUALT_TID                 = "defaulttid";
    public static final String    PREFS_COLUMN_HELP_FIRST           = "columnfirsthelp";
    public static final String    PREFS_COLUMN_HELP_SECOND          = "columnsecondhelp";
    public static final String    PREFS_NEWSBODY_HELP               = "newsbodyhelp";
    public static final String    PREFS_PICVER                      = "picver";
    public static final String    PREFS_OPENED                      = "opened";
    public static final String    PREFS_MOR_MSGSTAMP                = "morestamp";
    public static final String    PREFS_MOR_MSGHISSTAMP             = "morehissstamp";
    public static final String    PREFS_CACHEID                     = "cacheid";
    public static final String    PREFS_PREGET_SETTINGS             = "read";
    public static final String    PREFS_KB_SETTINGS                 = "kbsetting";
    public static final String    PREFS_LOGINIMG_URL                = "loginurl";
    public static final String    PREFS_LOGINIMG_STMP               = "loginimgstmp";
    /**
     * LoadingView reads these two keys with an empty-string default and passes both to isShow to
     * decide whether the stored loading image is shown.
     */
    public static final String    PREFS_LOGINIMG_FROM               = "loginimgfrom";
    public static final String    PREFS_LOGINIMG_TO                 = "loginimgto";
    /**
     * Read by LoadingView through Color.parseColor with FESTIVAL_COLOR as the default; a value
     * parseColor rejects makes the splash fall back to the default image.
     */
    public static final String    PREFS_LOGINIMG_COLOR              = "loginimgcolor";
    public static final String    PREFS_KBURL                       = "kburl";
    public static final String    PREFS_SESSIONID                   = "sessionid";
    /**
     * Name of the preferences file LoadingView opens with MODE_PRIVATE to read the loading-image
     * keys.
     */
    public static final String    PREFS_NAME                        = "mimenoPrefs";
    public static final String    PREFS_NEWVER_URL                  = "newverurl";

    /**
     * Consecutive menu item ids starting at Menu.FIRST.
     */
    public static final int       MENU_ITEM_READ                    = Menu.FIRST;
    public static final int       MENU_ITEM_FAV                     = Menu.FIRST + 1;
    public static final int       MENU_ITEM_TJ                      = Menu.FIRST + 2;
    public static final int       TOP_COUNT                         = 3;
    public static final String    PREFS_HEARTBEATSPAN               = "heartbeatspan";
    public static final String    PREFS_HEARTBEAT_TIME              = "heartbeattime";
    public static final String    PREFS_CANHEARTBEAT                = "canheartbeat";

    public static final String    MY_PREFS_HISSTAMP                 = "myhisstamp";
    public static final String    MY_PREFS_MSGSTAMP                 = "mymsgstamp";
    public static final String    MYSUN_PREFS_HISSTAMP              = "mysunhisstamp";
    public static final String    MYSUN_PREFS_MSGSTAMP              = "mysunmsgstamp";
    /**
     * Built at class initialization from one char, so unlike most fields here it is not a
     * compile-time constant.
     */
    public static final String    UNIQUE                            = String.valueOf('\u00ff');

    public static final String    PREFS_SMSREGSTAMP                 = "smsregsinamblogstamp";

    public static final String    MBLOGSHARED                       = "mblogshared";
    public static final String    APK_NAME                          = "MimeNo.apk";

    /**
     * LoadingView passes this pair to isFestival as the range bounds, written as yyyy-MM-dd
     * strings.
     */
    public static final String    FESTIVAL_FROM                     = "2011-10-01";
    public static final String    FESTIVAL_TO                       = "2011-10-07";
    /**
     * Parsed by Color.parseColor in LoadingView, both as the festival fill and as the default for
     * the stored loading-image color.
     */
    public static final String    FESTIVAL_COLOR                    = "#bc090d";

    // 是否是移动联通CMWAP
    public static boolean         IsCmwap                           = false;

    /**
     * 1000*60*60 = 3,600,000 and 1000*60 = 60,000, both well inside int range.
     */
    public static final int       INTERVALTIME_KB                   = 1000 * 60 * 60;
    public static final int       TEST_KB                           = 1000 * 60;

    /**
     * 5,000, in the same thousand-based units as the interval constants above.
     */
    public static final int       REQUSET_TIMEOUT                   = 1000 * 5;
    public static final int       TEST_HEARTBEAT                    = 1000 * 60;
    /**
     * Read as hour and minute pairs, these give 7:00 and 22:00.
     */
    public static final int       startH                            = 7;
    public static final int       startM                            = 0;
    public static final int       endH                              = 22;
    public static final int       endM                              = 0;

    /**
     * Non-final statics shared by every class that reads or writes them; scale starts at 1.0f and
     * the others at zero, false or empty.
     */
    public static int             ACTIVITYSTATE                     = 0;
    public static float           event1X                           = 0;
    public static float           event1Y                           = 0;
    public static float           scale                             = 1.0f;
    public static String          HC                                = "";

    public static boolean         isVertical                        = false;
    public static boolean         isHorizontal                      = false;

    /**
     * Empty body, so calls such as LoadingView's devtag messages produce no output.
     */
    public static void Log(String nameString, Object messageString) {
    }

    /**
     * Also empty; its arguments are discarded.
     */
    public static void LogToSdCard(String nameString, Object messageString) {
    }

    //获取代理的
    public static Proxy getProxy() {
        // Returns a new HTTP-type proxy on port 80 on each call; an IP literal needs no DNS lookup
        // when the socket address is built.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
    }
    
    //判断是否是移动联通WAP
    public static boolean isCMWap(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();
        // With no active network the flag is not touched, so the result is whatever the last call
        // stored, or false if there was none.
        if (ni != null) {
            String strServerList = ni.getExtraInfo();
            // Constant-first equals returns false for null extra info, and the match is
            // case-sensitive, so only the exact lowercase string sets the flag.
            if ("cmwap".equals(strServerList)) {
                IsCmwap = true;
            } else {
                IsCmwap = false;
            }
        }
        // The result is also left in IsCmwap for code that reads the field instead of calling this
        // again.
        return IsCmwap;
    }
}
