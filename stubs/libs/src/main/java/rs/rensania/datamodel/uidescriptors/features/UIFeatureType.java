/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.features;

/**
 * BROWSER opens an entity browser; GROUP only holds other features.
 */
public enum UIFeatureType {
	BROWSER, GROUP
}
