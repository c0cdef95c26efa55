/*
 * Notification pairing a username with a status: login, logout, idle or active.
 */
package rs.rensania.pezar.commons.message;

public class UserStatusNotification {
    
    public enum Status {
        LOG_IN, LOG_OUT, IDLE, ACTIVE
    }

    private String username;

    private Status status;

    /**
     * Both values are fixed here because the class has no setters.
     */
    public UserStatusNotification(String username, Status status) {
        this.username = username;
        this.status = status;
    }

    /**
     * Leaves username and status null, since there are no setters to fill them later.
     */
    public UserStatusNotification() {
    }

    public String getUsername() {
        return username;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Includes both fields, so the text is enough to identify the user and status in logs.
        return "UserStatusNotification [username=" + username + ", status=" + status + "]";
    }
}
