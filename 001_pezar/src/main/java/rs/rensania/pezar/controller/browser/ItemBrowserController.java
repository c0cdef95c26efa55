/*
 * Item browser that adds an optional inventory filter to the generic entity browser. When an
 * inventory is supplied, its id is stored as the repository's static "inv" parameter so that item
 * queries are scoped to it. onOpened re-checks that parameter each time the browser opens, so a
 * browser reused for another inventory reruns the search with the new id. The table itself is
 * delegated to ItemBrowserTablePerspectiveController.
 */
package rs.rensania.pezar.controller.browser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import javax.annotation.PostConstruct;

import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Inventory;
import rs.rensania.pezar.beans.Item;
import rs.rensania.pezar.custom.LockablePaneWrapper;

/**
 * Item table browser, same as table browser for entities with addition inventory object which represents
 * a filter.
 *
 * @see EBrowserController
 */
@FXMLView(
    value = "/fxml/browser/ItemBrowserView.fxml",
    wrappers = LockablePaneWrapper.class)
public class ItemBrowserController extends EBrowserController {

    @Input
    private RepositoryFX<Item> repository;
    @Input
    private Inventory inventory;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        // The item-specific perspective is chosen here; it adds stock columns when an inventory is
        // set.
        setPerspectiveControllerClass(ItemBrowserTablePerspectiveController.class);
    }

    @FXML
    public void onAnalytics(ActionEvent event) {

    }

    @FXML
    public void onAsc(ActionEvent event) {

    }

    @FXML
    public void onDesc(ActionEvent event) {

    }

    /**
     * Runs once after injection. It needs both injected fields, so it cannot run from the
     * constructor. Without an inventory, no "inv" parameter is set and items are not filtered.
     */
    @PostConstruct
    private void setRepositoryParam() {
        if (inventory != null) {
            repository.staticParam("inv", inventory.parseId());
        }
    }

    @Override
    public void onOpened() {
        if (inventory == null) {
            super.onOpened();
            return;
        }
        // The stored id shows whether this browser was last filtered for a different inventory.
        String inventoryId = repository.getStaticParams().asMap().get("inv");
        // Example: the stored "inv" is "3" and the current inventory parses to "7", so the ids
        // differ. The static parameter becomes "7" and the last search is rerun with "inv" set to
        // "7".
        if (!inventory.parseId().equals(inventoryId)) {
            repository.staticParam("inv", inventory.parseId());
            RepositorySearch search = null;
            if (repository.getLastSearch() != null) {
                search = repository.getLastSearch();
                // The previous search carries its own params, so they are updated too. Otherwise
                // the rerun could still send the old inventory id.
                search.getParams().param("inv", inventory.parseId());
            }
            // A null search is passed when no earlier search exists.
            repository.search(search);
        }
        super.onOpened();
    }
}
