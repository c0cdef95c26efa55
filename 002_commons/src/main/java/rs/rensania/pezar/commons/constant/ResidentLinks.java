/*
 * Names for resource links under a resident, such as stylesheets, fonts, locales, messages, logo,
 * modules and report assets.
 */
package rs.rensania.pezar.commons.constant;

public class ResidentLinks {

    public static final String STYLESHEETS = "stylesheets";

    public static final String FONTS = "fonts";

    public static final String LOCALES = "locales";

    public static final String MESSAGES = "messages";

    public static final String LOGO = "logo";

    public static final String MODULES = "modules";

    public static final String REPORTS = "reports";

    /**
     * Holds the same value as FONTS, so the two cannot be told apart by value alone.
     */
    public static final String REPORT_FONTS = "fonts";

    public static final String REPORT_CONFIG = "config";

}
