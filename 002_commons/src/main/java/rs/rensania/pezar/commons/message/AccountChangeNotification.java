package rs.rensania.pezar.commons.message;

/**
 * Message body for changes of user accounts and roles. The id is the username for USER and the
 * role id for ROLE.
 */
public class AccountChangeNotification {

    public enum Change {
        USER, ROLE
    }

    private Change change;

    private String id;


    /**
     * Neither argument is checked; a null change or id is kept as given.
     */
    public AccountChangeNotification(Change change, String id) {
        this.change = change;
        this.id = id;
    }

    /**
     * Both fields stay null here; the class has no setters.
     */
    public AccountChangeNotification() {
    }

    public Change getChange() {
        return change;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AccountChangeNotification [change=" + change + ", id=" + id + "]";
    }

}
