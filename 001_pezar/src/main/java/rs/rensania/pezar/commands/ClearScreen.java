/*
 * Parameterless clear-screen command with no validation; its name constant is private.
 */
package rs.rensania.pezar.commands;

public class ClearScreen extends UICommand {
    private static final String NAME = "clear-screen";

    @Override
    void validate() {
    }

    @Override
    String getName() {
        return NAME;
    }
}
