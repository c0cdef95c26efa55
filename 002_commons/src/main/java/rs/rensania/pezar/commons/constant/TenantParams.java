package rs.rensania.pezar.commons.constant;

/** 
 * Parameter names identifying the tenant resident and year.
 */
public class TenantParams {
    
    /**
     * Not final, so any code can reassign these names at runtime.
     */
    public static String RESIDENT = "db";

    public static String YEAR = "yr";

}
