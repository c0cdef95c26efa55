/*
 * Event carrying a user name that is fixed at construction and only read afterwards.
 */
package rs.rensania.pezar.event;

public class UserLoggedOut {
    private String userName;

    public UserLoggedOut(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
