/*
 * Shows the feature hierarchy as a tree and runs a feature's action when the user presses Enter or
 * double-clicks it. After injection, start creates a placeholder root and locks the wrapping
 * LockablePane while the feature service fetches. It then asks the service for features, and
 * addFeature places each one under the parent item it finds by id. postConstruct fills in the
 * active resident's name, year and round-clipped logo, and selects the first top-level item if one
 * exists. Tenant change events from the event bus update only the year label.
 */
package rs.rensania.pezar.controller;

import com.google.common.eventbus.Subscribe;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.shape.Circle;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.context.UIFeatureService;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.custom.factory.cell.FeaturesTreeCellFactory;
import rs.rensania.pezar.event.TenantChanged;
import rs.rensania.pezar.features.UIFeature;
import rs.rensania.pezar.features.UIFeatureDefault;
import rs.rensania.pezar.features.event.UIEvent;

@FXMLView(value = "/fxml/FeaturesTreeView.fxml", wrappers = {LockablePaneWrapper.class})
public class FeaturesTreeViewController extends FXMLController {
    @FXML
    private TreeView<UIFeature>   treeView;
    @FXML private BorderPane      pnlImage;
    @FXML private ImageView       imageView;
    @FXML private Label           lblActiveResident;
    @FXML private Label           lblActiveYear;

    @Autowired private TenantContext    tenantContext;
    @Autowired private UIFeatureService featureService;

    // Placeholder root that holds every top-level feature; it is also where a feature goes when
    // its parent cannot be found.
    private TreeItem<UIFeature> rootItem;

    @PostConstruct
    private void start() {
        rootItem = new TreeItem<UIFeature>(new UIFeatureDefault("root", "", "", null), null);
        treeView.setRoot(rootItem);

        // Binds the view's lock to the service's fetching flag, so the tree can't be used while
        // features load; relies on the wrapper declared in @FXMLView giving a LockablePane root.
        getRootNode(LockablePane.class).lockedProperty().bind(featureService.fetchingProperty());
        // Each delivered feature is added in list order, so a parent must already be in the tree
        // for its children to be found by id.
        featureService.getFeatures(features -> features.forEach(this::addFeature));

        postConstruct();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        treeView.setCellFactory(new FeaturesTreeCellFactory());
        // These are filters rather than handlers, so Enter and double-clicks are seen before the
        // tree and its cells handle them.
        treeView.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ENTER) {
                handleAction(event);
            }
        });

        treeView.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if(event.getClickCount() == 2) {
                handleAction(event);
            }
        });

        treeView.setOnDragDetected(event -> {
        });
    }

    private void postConstruct() {
        // Runs only when an active resident is set; here the resident's "logo" link must exist,
        // since its href is read directly.
        tenantContext.getActiveResident().ifPresent(r -> {
            lblActiveResident.setText(r.getName());
            lblActiveYear.setText(tenantContext.getActiveYear());

            String url = r.getLink("logo").getHref();
            imageView.setImage(new Image(url));
            pnlImage.setStyle("-fx-background-color: white");
            // The clip is a circle centred at x 0, y 60 with radius 120, so only that round region
            // of the image pane shows.
            Circle c = new Circle(0, 60, 120);
            c.setSmooth(true);
            c.setCache(true);
            pnlImage.setClip(c);
        });

        treeView.requestFocus();
        // Selects the first top-level item only if features were already added by this point; with
        // none, nothing is selected.
        if(rootItem.getChildren().size() > 0) {
            treeView.getSelectionModel().select(rootItem.getChildren().get(0));
        }
    }

    // Only the year label changes; the resident name and logo stay as postConstruct set them.
    @Subscribe
    public void tenantChanged(TenantChanged event) {
        lblActiveYear.setText(event.getYear());
    }

    // Example: parent id "root" attaches to rootItem; parent id "a" searches the whole tree for an
    // item with id "a"; an unknown id puts the feature at top level.
    private void addFeature(UIFeature feature) {
        TreeItem<UIFeature> parent;
        if("root".equals(feature.getParentId())) {
            parent = rootItem;
        }
        else {
            parent = getItemById(rootItem.getChildren(), feature.getParentId());
        }

        TreeItem<UIFeature> ftrItem = createItem(feature);

        if(parent != null) {
            parent.getChildren().add(ftrItem);
        }
        else {
            rootItem.getChildren().add(ftrItem);
        }
    }

    // Builds the item and, recursively, one child item for each entry of getChildren, mirroring
    // the feature's own subtree.
    private TreeItem<UIFeature> createItem(UIFeature ftr) {
        if(ftr == null) {
            return null;
        }

        TreeItem<UIFeature> itm = new TreeItem<>(ftr);

        if(ftr.getChildren() == null) {
            return itm;
        }

        ftr.getChildren().stream().forEach(f -> itm.getChildren().add(createItem(f)));

        return itm;
    }

    // Depth-first search through items and all their descendants; it does not stop at the first
    // hit, so when several items share the id the last one visited is returned.
    private TreeItem<UIFeature> getItemById(List<TreeItem<UIFeature>> items, String featureId) {
        if(featureId == null) {
            return null;
        }

        if(items == null || items.size() == 0) {
            return null;
        }

        TreeItem<UIFeature> retItem = null;

        for(TreeItem<UIFeature> itm : items) {
            if(featureId.equals(itm.getValue().getId())) {
                retItem = itm;
            }
            else {
                TreeItem<UIFeature> tmp = getItemById(itm.getChildren(), featureId);

                if(tmp != null) {
                    retItem = tmp;
                }
            }
        }

        return retItem;
    }

    @FXML
    public void onKeyReleased(KeyEvent event) {

    }

    @FXML
    public void onMouseClicked(MouseEvent event) {

    }

    // Runs the selected feature's action with a UIEvent wrapping the key or mouse event that
    // triggered it; does nothing when no item is selected or the feature has no action.
    private void handleAction(Event evt) {
        TreeItem<UIFeature> selected = treeView.getSelectionModel().getSelectedItem();

        if(selected == null) {
            return;
        }

        UIFeature feature = selected.getValue();

        if(feature == null || feature.getOnAction() == null) {
            return;
        }

        feature.getOnAction().handle(new UIEvent(null, evt));
    }
}
