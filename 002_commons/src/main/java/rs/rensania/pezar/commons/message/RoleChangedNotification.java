/*
 * Notification carrying the id of a role. The id can be given in the constructor or set later.
 */
package rs.rensania.pezar.commons.message;

public class RoleChangedNotification {
    
    private Long roleId;

    public RoleChangedNotification(Long roleId) {
        this.roleId = roleId;
    }

    /**
     * Leaves roleId null until setRoleId is called.
     */
    public RoleChangedNotification() {
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    
}
