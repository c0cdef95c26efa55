/*
 * Verifier holds a FormattedTextField pattern and a map from pattern-part key to PatternVerifier.
 * install puts the pattern on the field and copies each verifier in. Calls to withPart chain, and
 * a repeated key replaces the earlier verifier.
 */
package rs.rensania.pezar.custom.validator;

import java.util.HashMap;
import java.util.Map;

import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.field.verifier.PatternVerifier;

public class Verifier {
    private String verificationPattern;
    private Map<String,PatternVerifier<?>> verifiers = new HashMap<>();

    public Verifier(String verificationPattern) {
        this.verificationPattern = verificationPattern;
    }

    public void install(FormattedTextField<?> field) {
        // Throws before the field is touched, leaving it unchanged.
        if (verificationPattern == null)
            throw new RuntimeException("Can't restrict input. Verification pattern not set.");
        field.setPattern(verificationPattern);
        verifiers.entrySet()
                .forEach(e -> {
                    field.getPatternVerifiers().put(
                            e.getKey(), e.getValue());
                });
    }

    public Verifier withPart(String key, PatternVerifier<?> verifier) {
        this.verifiers.put(key,verifier);
        return this;
    }


}
