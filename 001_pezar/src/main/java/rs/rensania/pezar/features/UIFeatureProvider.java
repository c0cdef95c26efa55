/*
 * Supplies one UIFeature through a single method.
 */
package rs.rensania.pezar.features;

public interface UIFeatureProvider {
	public UIFeature getFeature ();
}
