/*
 * Keeps the observable list of UI features and pushes additions to subscribed consumers. The list
 * is built from a feature descriptor tree read from the server, plus features that other code
 * registers. Features registered before fetchFeatures receives the tree are held back and appended
 * after the tree's own features, so consumers see them in that order. The list listener forwards
 * each change's added sublist to all consumers, and getFeatures first gives a new consumer a
 * snapshot. clear returns the service to its unfetched state.
 */
package rs.rensania.pezar.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.features.UIFeatureDescriptor;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.features.UIFeature;
import rs.rensania.pezar.features.UIFeatureBuilder;
import rs.rensania.pezar.features.UIFeatureFactory;
import rs.rensania.pezar.rest.UIDescriptorReader;

public class UIFeatureService {
  @Autowired
  private UIDescriptorReader uiDescriptorReader;
  @Autowired
  private UIFeatureFactory factory;
  @Autowired
  private LocaleContext localeCtx;

  /**
   * List of known features
   */
  private ObservableList<UIFeature> features = FXCollections.observableArrayList();
  /**
   * Subscribers added by getFeatures. Each one gets the added sublist of every change, which is
   * empty for removals such as the one done by clear.
   */
  private List<Consumer<List<? extends UIFeature>>> consumers = new ArrayList<>();
  /**
   * Indicates if features are being fetched
   */
  private BooleanProperty fetching = new SimpleBooleanProperty();

  /**
   * Decides whether a registration is buffered in pendingFeatures or added directly to features.
   */
  private boolean fetched = false;
  private List<UIFeature> pendingFeatures = new ArrayList<>();

  public UIFeatureService() {
    /**
     * Notify consumers on changed
     */
    features.addListener(new ListChangeListener<UIFeature>() {
      @Override
      public void onChanged(Change<? extends UIFeature> c) {
        while (c.next()) {
          consumers.forEach((consumer) -> consumer.accept(c.getAddedSubList()));
        }
      }
    });
  }
  /**
   * Loads features
   */
  void fetchFeatures() {
    setFetching(true);
    uiDescriptorReader.readTreeFeatureDescriptorRoot(
        root -> {
          // Set first so the tree's features go straight into the list, ahead of the buffered ones
          // appended below.
          fetched = true;
          if (root.getChildren() != null) {
            registerFeatures(root.getChildren(), root.getFeatureId());
          }
          setFetching(false);
          features.addAll(pendingFeatures);
          pendingFeatures.clear();
        });
  }

  void registerFeatures(List<UIFeatureDescriptor> descriptors, String parentId) {
    for (UIFeatureDescriptor descriptor : descriptors) {
      UIFeature feature = factory.createFeature(descriptor, parentId);
      registerFeature(feature);
      if (descriptor.getChildren() != null && descriptor.getChildren().size() > 0) {
        // Children are registered depth-first, with this descriptor's feature id as their parent.
        registerFeatures(descriptor.getChildren(), descriptor.getFeatureId());
      }
    }
  }

  /**
   * Registers list of features
   */
  void registerFeatures(List<UIFeature> features) {
    if (!fetched) {
      pendingFeatures.addAll(features);
    } else {
      this.features.addAll(features);
    }
  }

  /**
   * Register features
   */
  void registerFeature(UIFeature... feature) {
    registerFeatures(Arrays.asList(feature));
  }

  /**
   * Passes current features to the consumer and keeps it notified of added ones
   */
  public void getFeatures(Consumer<List<? extends UIFeature>> consumer) {
    consumers.add(consumer);
    // The snapshot is a copy, so later changes reach the consumer only through the listener.
    consumer.accept(new ArrayList<>(this.features));
  }

  /**
   * Reset state
   */
  void clear() {
    // Clearing features before consumers fires one last change with an empty added list to the
    // current consumers.
    this.features.clear();
    this.consumers.clear();
    this.pendingFeatures.clear();
    this.fetched = false;
    // A new property object replaces the old one, so listeners bound to the previous
    // fetchingProperty no longer see updates.
    this.fetching = new SimpleBooleanProperty();
  }

  public final BooleanProperty fetchingProperty() {
    return fetching;
  }

  public final boolean isFetching() {
    return fetchingProperty().get();
  }

  final void setFetching(boolean fetching) {
    fetchingProperty().set(fetching);
  }

  /**
   * Get UIFeature builder
   */
  public UIFeatureBuilder getBuilder() {
    return new UIFeatureBuilder(localeCtx);
  }
}
