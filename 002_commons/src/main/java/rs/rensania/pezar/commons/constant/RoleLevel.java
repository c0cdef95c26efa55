/*
 * Three role-level names, each carrying the "ROLE_" prefix.
 */
package rs.rensania.pezar.commons.constant;

public class RoleLevel {

    public static final String SUPERUSER = "ROLE_SUPERUSER";

    public static final String ADMIN = "ROLE_ADMIN";

    public static final String USER = "ROLE_USER";

}
