/*
 * Command carrying a UI feature and the extension point it should be placed at, the feature tree
 * or the main toolbar. Both values are set through the chained feature and to methods. validate
 * requires both to be present. The constructor is package-private, so instances come from inside
 * this package.
 */
package rs.rensania.pezar.commands;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.pezar.features.UIFeature;

public class AddFeature extends UICommand {
    public static final String NAME = "add-feature";
    private UIFeature feature;
    private ExtensionPoint extensionPoint;

    public enum ExtensionPoint {
        FeaturesTree,
        MainToolbar
    }

    AddFeature() {
    }

    public AddFeature feature(UIFeature feature) {
        this.feature = feature;
        return this;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public AddFeature to(ExtensionPoint extensionPoint) {
        this.extensionPoint = extensionPoint;
        return this;
    }

    public UIFeature getFeature() {
        return feature;
    }

    public ExtensionPoint getExtensionPoint() {
        return extensionPoint;
    }

    @Override
    void validate() {
        // Collects every problem before throwing, so one exception reports all of them. With both
        // values null the message is "Feature can't be null. Extension point can't be null. ".
        String messages = "";
        if (feature == null) {
            messages += "Feature can't be null. ";
        }
        if (extensionPoint == null) {
            messages += "Extension point can't be null. ";
        }
        if (!StringUtils.isEmpty(messages)) {
            throw new IllegalArgumentException(messages);
        }
    }

    public String toString() {
        StringBuilder b = new StringBuilder(super.toString());
        // Requires a feature to be set; with a null feature this line throws NullPointerException.
        b.append(getFeature().toString());
        return b.toString();
    }
}
