/*
 * Mutable holder for a single resident id, created empty and filled through the setter.
 */
package rs.rensania.pezar.commons.message;

public class ModelChangedNotification {

    private String residentId;

    public String getResidentId() {
        return residentId;
    }

    public void setResidentId(String residentId) {
        this.residentId = residentId;
    }
    
}
