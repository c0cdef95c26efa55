/*
 * Parameterless command named clear-features that has nothing to validate.
 */
package rs.rensania.pezar.commands;

public class ClearFeatures extends UICommand {
    public static final String NAME = "clear-features";

    ClearFeatures() {
    }

    @Override
    void validate() {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
