/*
 * Groups search vocabulary into three nested holders. QueryParam gives request parameter keys,
 * several of them abbreviated. Rel and Path hold the same set of fourteen names with identical
 * values, so a name changed in one should be changed in the other to keep them matching.
 */
package rs.rensania.pezar.commons.constant;

public class Search {
    
    /**
     * Keys are deliberately short in places; for example, a search string travels under "s" and an
     * inventory under "inv".
     */
    public static class QueryParam {

        public static final String CODE = "c";

        public static final String DISCRIMINATOR = "d";

        public static final String INVENTORY = "inv";

        public static final String SEARCH_STRING = "s";

        public static final String PARENT = "parent";

        public static final String RESIDENT_ID = "residentId";

        public static final String ROLE_LEVEL = "roleLevel";

        public static final String STATUS = "status";

    }

    /**
     * Each value here matches the Path constant of the same name.
     */
    public static class Rel {

        public static final String CODE = "code";

        public static final String DISCRIMINATOR = "discriminator";

        /**
         * The value is spelled "inProgres" and is repeated exactly in Path, so the two must stay
         * identical.
         */
        public static final String IN_PROGRES = "inProgres";

        public static final String FINISHED = "finished";
        
        public static final String CODE_SEQ = "codeSequence";

        public static final String ATTRIBUTES = "attributes";

        public static final String KEYWORDS = "keywords";

        public static final String PARENT = "parent";

        public static final String ALL = "all";

        public static final String INVENTORY = "inventory";

        public static final String RESIDENT = "resident";

        public static final String RESIDENT_ROLE_LEVEL = "residentRoleLevel";
        
        public static final String ROLE_LEVEL = "roleLevel";

        public static final String SUMMARY = "summary";

    }

    /**
     * Mirrors Rel value for value; only the order of ROLE_LEVEL and RESIDENT_ROLE_LEVEL differs,
     * which has no effect on the values.
     */
    public static class Path {
        
        public static final String CODE = "code";

        public static final String DISCRIMINATOR = "discriminator";

        public static final String IN_PROGRES = "inProgres";

        public static final String FINISHED = "finished";
        
        public static final String CODE_SEQ = "codeSequence";
        
        public static final String ATTRIBUTES = "attributes";

        public static final String KEYWORDS = "keywords";

        public static final String PARENT = "parent";

        public static final String ALL = "all";

        public static final String INVENTORY = "inventory";

        public static final String RESIDENT = "resident";

        public static final String ROLE_LEVEL = "roleLevel";

        public static final String RESIDENT_ROLE_LEVEL = "residentRoleLevel";

        public static final String SUMMARY = "summary";

    }

}
