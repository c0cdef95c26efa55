package rs.rensania.pezar.features;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;

import rs.rensania.pezar.features.event.UIEvent;

/**
 * Represents feature in the user interface. <br>
 * Features are the essence of the system and represent the functionality
 * offered to the user or systems consuming services offered by this interface
 * in one way or another.
 * <p>
 * Actually, there are three orders of feature that could be the entry point in the
 * function:
 * <ol>
 * <li>module (virtual) having children features but which in itself not perform any real function</li>
 * <li>submodule (virtual) which function is limited on aggregating declared children features</li>
 * <li>function (leaf node) providing access to some particular business functionality</li>
 * </ol>
 * Modules and submodules are virtual because they do not directly implement any business
 * logic, but only collecting children features that in a certain way logically belong
 * to the related aggregation.
 */
public interface UIFeature {

	/**
	 * Returns system wide unique identifier of this feature.
	 * @return {@code String} system wide feature identifier
	 */
	public String getId ();

	/**
	 * Returns human readable description of this feature.
	 * @return {@code String} human readable feature description
	 */
	public String getLabel ();

	/**
	 * Returns {@code Node} representing this feature graphically
	 * in the UI context. It is a symbolic representation ok this feature.
	 * @return {@code Node} graphical feature representative
	 */
	public Node getGraphic ();

	/**
	 * Returns list with all children features.
	 * @return {@code List<UIFeature>} related children features
	 */
	public List<UIFeature> getChildren ();

	/**
	 * Parent aggregate that owns this feature identified with uniqueId. Returns {@code null}
	 * if feature does not have parent.
	 * @return {@code String} parent feature unique identifier
	 */
	public String getParentId ();
	
	/**
	 * Returns action handler object that implements needed feature functionality represented by this feature.
	 * It is intended to return {@code EventHandler<Event>} executing feature functions triggered by UIEvent.
	 * <p>
	 * It is intended to return {@code null} in the cases when feature represents virtual module/submodule,
	 * or eventual task function that are not meant to be invoked from UI. For instance, task function might
	 * be invoked from backend scheduler to execute task business function.
	 * 
	 * @return {@code EventHandler<UIEvent>} event handler implementing features function or {@code null} if
	 * it is virtual feature or feature should not be involved in the dispatching ui events in other way.
	 */
	public EventHandler<UIEvent> getOnAction ();
	
}
