/*
 * Notification carrying the server status, which is either READY or BUSSY.
 */
package rs.rensania.pezar.commons.message;

public class ServerStatusNotification {

    public enum Status {
        READY, BUSSY
    }

    private Status status;

    /**
     * The status can only be supplied here, since there is no setter; the no-argument constructor
     * leaves it null.
     */
    public ServerStatusNotification(Status status) {
        this.status = status;
    }

    public ServerStatusNotification() {
    }

    public Status getStatus() {
        return status;
    }

}
