/*
 * Holds the app's shared settings: the preferences file name, the base URL that image file names
 * are appended to, the web-service endpoints that gallery requests are posted to, the gallery type
 * sent with each request, the page size used to number items, and the ads app ID passed to the ads
 * SDK at startup.
 */
package com.obvara.funnymemes.Constants;

public class AppConstant
{
    public static final String PREFS_NAME = "WP_Preferences";

    public static final String IMG_URL = "http://memes-server.example/funnymemes/img/";

    public final static String WS_WALLPAPERS = "http://memes-server.example/funnymemes/ws_funnymemes.php";
    public final static String WS_RANDOM = "http://memes-server.example/funnymemes/ws_funnymemes_random.php";
    public final static String WS_LATEST = "http://memes-server.example/funnymemes/ws_funnymemes_latest.php";
    public final static String WS_LAST = "http://memes-server.example/funnymemes/ws_last.php";
    public final static String WS_POPULAR = "http://memes-server.example/funnymemes/ws_funnymemes_popular.php";
    public final static String WS_POPULARITY = "http://memes-server.example/funnymemes/ws_install.php";
    public final static String WS_SENDIMAGE = "http://memes-server.example/funnymemes/ws_funnymemes_new_picture.php";


    public final static String GalleryType = "1";

    /**
     * MainActivity multiplies this by the current page to get the starting item count for each
     * load.
     */
    public final static int itemsPerPage = 50;

    public final static String ADD_APP_ID = "ca-app-pub-0000000000000000~0000000000";

}
