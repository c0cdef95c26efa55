/*
 * String constants for message destinations: the three prefixes APP, TOPIC and QUEUE, a family of
 * notification topics, and a plain chat name.
 */
package rs.rensania.pezar.commons.constant;

public class MessageDestinations {

    public static final String APP = "/app";

    public static final String TOPIC = "/topic";

    public static final String QUEUE = "/queue";

    /**
     * Written out in full instead of TOPIC + "/notifications", so editing TOPIC does not move it.
     * The constants below append a hyphenated suffix, giving sibling destinations such as
     * "/topic/notifications-userstatus" rather than sub-paths.
     */
    public static final String NOTIFICATIONS = "/topic/notifications";

    public static final String USERS_STATUS = NOTIFICATIONS + "-userstatus";

    public static final String SERVER_STATUS = NOTIFICATIONS + "-serverstatus";

    public static final String UI_UPDATE = NOTIFICATIONS + "-uiupdate";

    public static final String DATA_CHANGED = NOTIFICATIONS + "-data-changed";

    public static final String MODEL_CHANGED = NOTIFICATIONS + "-model-changed";

    public static final String PARAMETERS_CHANGED = NOTIFICATIONS + "-params-changed";

    public static final String RESIDENT_CHANGED = NOTIFICATIONS + "-resident-changed";

    public static final String ACCOUNT_CHANGED_NOTIFICATIONS = NOTIFICATIONS + "-account-changed";

    /**
     * Unlike the other entries here, this value has no leading slash.
     */
    public static final String CHAT = "chat";

}
