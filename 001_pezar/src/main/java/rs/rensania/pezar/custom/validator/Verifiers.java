/*
 * Verifiers offers factories for Verifier setups whose parts are checked by RegexVerifier. It
 * tests the whole part against its regex and rejects null.
 */
package rs.rensania.pezar.custom.validator;

import jidefx.scene.control.field.verifier.PatternVerifier;

public class Verifiers {
    private static class RegexVerifier extends PatternVerifier<String> {
        private String regex;

        private RegexVerifier(String regex) {
            this.regex = regex;
        }

        @Override
        public Boolean call(String param) {
            return param == null ? false : param.matches(regex);
        }

        static RegexVerifier create(String regex){
            return new RegexVerifier(regex);
        }
    }
    public static Verifier email() {
        String pattern = "a@b.c";
        RegexVerifier a = RegexVerifier.create("\\w+");
        RegexVerifier b = RegexVerifier.create("\\w+");
        RegexVerifier c = RegexVerifier.create("^\\w{1,3}$");
        return new Verifier(pattern)
                .withPart("a", a)
                .withPart("b", b)
                .withPart("c", c);
    }
    public static Verifier acceptAll() {
        // ".+" needs at least one character, so an empty part is rejected.
        return regex(".+");
    }
    public static Verifier userName() {
        return regex("[A-Za-z0-9._%+-]+");
    }

    public static Verifier regex(String regex) {
        // A single-part pattern "a" whose one part must fully match the regex.
        return new Verifier("a")
                .withPart("a",RegexVerifier.create(regex));
    }
}
