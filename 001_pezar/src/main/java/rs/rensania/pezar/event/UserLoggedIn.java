/*
 * Event carrying a username that is fixed at construction and read through getUsername.
 */
package rs.rensania.pezar.event;

public class UserLoggedIn {
    private String username;

    public UserLoggedIn(String username){
        this.username = username;
    }

    public String getUsername(){
        return username;
    }
}
