/*
 * String constants for relative REST path segments. Most are single segments, and a few are
 * composed from other constants by appending a slash-separated suffix.
 */
package rs.rensania.pezar.commons.constant;

public class EndPoints {

    public static final String ITEMS = "items";

    public static final String PARTIES = "parties";

    public static final String TAXES = "taxes";

    public static final String CATEGORIES = "categories";

    public static final String INVENTORIES = "inventories";

    public static final String LOOKUPS = "lookups";

    public static final String DOCUMENTS = "docs";

    public static final String STOCKS = "stocks";

    public static final String CORE = "core";

    public static final String USERS = "users";

    public static final String ROLES = "roles";

    public static final String RESIDENTS = "residents";

    public static final String RESOURCES = "resources";

    /**
     * Unlike most entries, this value already spans two segments, so callers that join paths must
     * not split it.
     */
    public static final String TOKEN = "oauth/token";

    public static final String UI_DESCRIPTORS = "ui-descriptors";

    public static final String PARAMETERS = "parameters";

    public static final String REVISIONS = "revisions";

    public static final String ACCOUNT = "account";
    
    /**
     * Built from ACCOUNT, so changing ACCOUNT also changes this path and the other ACCOUNT +
     * suffix constants.
     */
    public static final String ACCOUNT_RESIDENTS = ACCOUNT + "/residents";
    
    public static final String ACCOUNT_USER =  ACCOUNT + "/user";
    
    public static final String ACCOUNT_ROLES = ACCOUNT + "/roles";

    public static final String ACCOUNT_UI = ACCOUNT + "/ui";

    /**
     * Written as a full literal rather than from ACCOUNT, so a change to ACCOUNT does not carry
     * over here; the ENTITY constant below builds on this value.
     */
    public static final String ACCOUNT_AVAILABLE_PERMISSIONS = "account/available-permissions";

    public static final String ACCOUNT_AVAILABLE_PERMISSIONS_ENTITY = ACCOUNT_AVAILABLE_PERMISSIONS + "/entity";

    /**
     * Socket path segments, all prefixed with ROOT; for example, NOTIFICATIONS resolves to
     * "socket/notifications".
     */
    public static class Messages {
    
        public static final String ROOT = "socket";

        public static final String NOTIFICATIONS = ROOT + "/notifications";

        public static final String CHAT = ROOT + "/chat";

    }

}
