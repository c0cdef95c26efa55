/*
 * Notification describing a data change: which kind of change (insert, update or delete), a
 * descriptor, a detail text and the user name. Values are set only through the four-argument
 * constructor and read through getters.
 */
package rs.rensania.pezar.commons.message;

public class DataChangedNotification {
    
    public enum Change {
        INSERT, UPDATE, DELETE
    }

    private String userName;

    private String descriptor;

    private String detail;

    private Change change;


    /**
     * The argument order (change, descriptor, detail, userName) differs from the field declaration
     * order, so callers must pass the change kind first and the user name last.
     */
    public DataChangedNotification(Change change, String descriptor, String detail, String userName) {
        this.change = change;
        this.descriptor = descriptor;
        this.detail = detail;
        this.userName = userName;
    }

    /**
     * Leaves every field null, and since the class has no setters the getters then return null.
     */
    public DataChangedNotification() {
    }

    public Change getChange() {
        return change;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getDetail() {
        return detail;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        // The change kind is not included in this text, so two notifications that differ only in
        // change print the same.
        return "DataChangedNotification [userName=" + userName + ", descriptor=" + descriptor + ", detail=" + detail + "]";
    }

    
}
