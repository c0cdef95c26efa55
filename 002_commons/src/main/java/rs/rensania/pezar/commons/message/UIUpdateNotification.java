/*
 * Notification that tells which part of the UI to update (the browser, the residents, or all)
 * together with a detail text.
 */
package rs.rensania.pezar.commons.message;

public class UIUpdateNotification {

    public enum UpdatePart {
        BROWSER, RESIDENTS, ALL
    }

    private String detail;

    private UpdatePart part;

    /**
     * The part comes before the detail, which reverses the field declaration order.
     */
    public UIUpdateNotification(UpdatePart part, String detail) {
        this.part = part;
        this.detail = detail;
    }

    /**
     * With no setters, both getters return null after this constructor.
     */
    public UIUpdateNotification() {
    }

    public String getDetail() {
        return detail;
    }

    public UpdatePart getPart() {
        return part;
    }

    
}
