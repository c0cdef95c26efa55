/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

/**
 * PROPERTY: the id names a property of the entity; ATTRIBUTE: the id names one of its attributes.
 */
public enum EFieldKind {
	PROPERTY, ATTRIBUTE
}
