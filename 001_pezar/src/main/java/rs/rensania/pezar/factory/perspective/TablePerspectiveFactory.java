/*
 * Declares a factory class with no members.
 */
package rs.rensania.pezar.factory.perspective;

public class TablePerspectiveFactory {

}
