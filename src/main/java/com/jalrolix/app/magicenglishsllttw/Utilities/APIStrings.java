package com.jalrolix.app.magicenglishsllttw.Utilities;

import net.gotev.uploadservice.ServerResponse;

/**
 * Addresses of the app's REST server, and the text of its error replies. They point at the
 * stand-in server in stubs/server, which listens on this machine at the port named here (see
 * README).
 */
public class APIStrings
{
    /**
     * Every address below is built from BASE_URL, so host and port change here for all of them.
     */
    public static final String BASE_URL = "http://localhost:8765/";

    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String LOGIN_GOOGLE_URL = BASE_URL + "login/google";
    public static final String SIGNUP_URL = BASE_URL + "signup";
    public static final String GOOGLE_SIGNUP = BASE_URL + "signup/google";
    public static final String FORGOT_PASSWORD = BASE_URL + "password/forgot";
    public static final String CHANGE_PASSWORD = BASE_URL + "password/change";
    public static final String MYPROFILE_URL = BASE_URL + "profile";
    public static final String GET_KIDS = BASE_URL + "kids";
    public static final String ADD_KID = BASE_URL + "kids/add";
    public static final String EDIT_KID = BASE_URL + "kids/edit";
    // Followed by parentID + "/cid/" + childID + "/at/" + APP_PRODUCTID.
    public static final String GET_LEARNING_KITS = BASE_URL + "kits/pid/";
    public static final String GET_LEARNING_KIT_INFO = BASE_URL + "kits/info";
    public static final String LEARNING_KIT_STATS = BASE_URL + "kits/stats";
    public static final String UPDATE_STATUS = BASE_URL + "kits/status";
    public static final String GET_ALL_SCHOOLS = BASE_URL + "schools";
    public static final String HELP_URL = BASE_URL + "help";
    /**
     * A string, used as the last path segment of GET_LEARNING_KITS.
     */
    public static final String APP_PRODUCTID = "3";

    /**
     * The text of an error reply such as {"error":"Bad password"}, here Bad password, or fallback
     * when a lost connection brings no reply or the reply holds no such text.
     */
    public static String errorMessage(ServerResponse serverResponse, String fallback)
    {
        // For {"error":"Bad password"} the split gives two parts, the second Bad password"}, from
        // which the closing "} is removed. A body without the marker gives one part, so the
        // fallback.
        String[] parts = serverResponse == null ? new String[0] : serverResponse.getBodyAsString().split("error\":\"");
        return parts.length > 1 ? parts[1].replace("\"}", "") : fallback;
    }
}
