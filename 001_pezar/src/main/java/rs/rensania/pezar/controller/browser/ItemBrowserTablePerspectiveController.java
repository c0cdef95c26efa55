/*
 * Table perspective for items that adds stock columns and keeps stock data on rows as the
 * repository changes them. The base columns are built first. If an inventory is given, the
 * "hasQty" and "hasPrice" directives from the browser descriptor decide whether quantity and price
 * columns are appended. The insert, update and refresh filters registered on the shared item
 * repository keep every row's Item holding a Stock, because those columns read their values from
 * it.
 */
package rs.rensania.pezar.controller.browser;

import java.math.BigDecimal;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Inventory;
import rs.rensania.pezar.beans.Item;
import rs.rensania.pezar.beans.Stock;
import rs.rensania.pezar.custom.EntityTreeItem;
import rs.rensania.pezar.custom.factory.treeTable.TreeTableColumnFactory;

/**
 *
 * Extension for default controller, will show qty if entity is related to some inventory.
 *
 * @see EBrowserTablePerspectiveController
 */
@FXMLView("/fxml/browser/EBrowserTablePerspective.fxml")
public class ItemBrowserTablePerspectiveController
        extends EBrowserTablePerspectiveController {

    @Autowired
    private LocaleContext locale;
    @Input
    private Inventory inventory;
    @Input
    private EBrowserDescriptor descriptor;
    @Input
    private RepositoryFX<Item> repository;

    /**
     * Both directives are parsed with Boolean.valueOf, so only a case-insensitive "true" adds
     * columns. Any other value, or a null value, leaves them out. Column order is base columns,
     * then total and allocated quantity, then sell price.
     */
    @PostConstruct
    @Override
    protected void createColumns() {
        super.createColumns();
        if (inventory == null) {
            return;
        }
        descriptor.getDirective("hasQty").ifPresent(directive -> {
            if (Boolean.valueOf(directive.getValue())) {
                TreeTableColumn<AbstractEntity, BigDecimal> qtyTotal =
                    new TreeTableColumn<>(locale.getMessage("lbl.quantity"));
                qtyTotal.setId("col-qty-total");
                // The cast assumes each tree row holds an Item whose stock is not null. The
                // insert, update and refresh filters below keep that true.
                qtyTotal.setCellValueFactory(cell ->
                    ((Item) cell.getValue().getValue()).getStock().qtyTotalProperty());
                // Each cell is formatted through the shared "decimal" cell type.
                qtyTotal.setCellFactory(column -> TreeTableColumnFactory.createCell("decimal", null));

                TreeTableColumn<AbstractEntity, BigDecimal> qtyAllocated =
                    new TreeTableColumn<>(locale.getMessage("lbl.quantity-allocated"));
                qtyAllocated.setId("col-qty-allocated");
                qtyAllocated.setCellFactory(column -> TreeTableColumnFactory.createCell("decimal", null));
                qtyAllocated.setCellValueFactory(cell ->
                    ((Item) cell.getValue().getValue()).getStock().qtyAllocatedProperty());

                getTableView().getColumns().addAll(
                    qtyTotal, qtyAllocated);
            }
        });
        descriptor.getDirective("hasPrice").ifPresent(directive -> {
            if (Boolean.valueOf(directive.getValue())) {
                TreeTableColumn<AbstractEntity, BigDecimal> sellPrice =
                    new TreeTableColumn<>(locale.getMessage("lbl.price"));
                sellPrice.setId("col-sell-price");
                sellPrice.setCellFactory(column -> TreeTableColumnFactory.createCell("decimal", null));
                sellPrice.setCellValueFactory(cell ->
                    ((Item) cell.getValue().getValue()).getStock().sellPriceProperty());

                getTableView().getColumns().addAll(
                    sellPrice);
            }
        });
    }

    @PostConstruct
    @Override
    protected void configureInsert() {
        // Registered as an event filter, so it runs for each successful insert.
        repository.addEventFilter(RepositoryFXEvent.INSERT_OK, e -> {
            Item i = (Item) e.getValue();
            // A newly inserted item gets an empty Stock. This gives the quantity and price columns
            // an object to bind to.
            i.setStock(new Stock());
            EntityTreeItem itm = new EntityTreeItem(i, childrenResolver);
            // The item's "parent" link is fetched in a background task. The result decides where
            // the row is placed in the tree.
            restTaskFactory.createTask(client -> client.getSingle(
                itm.getValue().getLink("parent"), repository.getEntityClass()))
                .whenDone(entity -> {
                    if (entity != null) {
                        // The parent is searched for only among the rows already loaded in the
                        // tree. If it is not there, the new row is not added anywhere.
                        EntityTreeItem parent = (EntityTreeItem) findItem(entity,
                            getTableView().getRoot().getChildren());
                        if (parent != null) {
                            parent.addChild(itm);
                            // The parent is expanded so the new child is visible.
                            parent.setExpanded(true);
                        }
                    } else {
                        // With no parent entity, the item becomes a top-level row and is selected.
                        getTableView().getRoot().getChildren().add(itm);
                        getTableView().getSelectionModel().select(itm);
                    }
                }).execute();
        });
    }

    @PostConstruct
    @Override
    protected void configureUpdate() {
        // The updated entity replaces the row's value, but the Stock is copied from the old value.
        // This keeps the stock columns filled after the change.
        repository.addEventFilter(RepositoryFXEvent.UPDATE_OK, e -> {
            TreeItem<AbstractEntity> item = findItem((AbstractEntity) e.getValue(),
                getTableView().getRoot().getChildren());
            if (item != null) {
                Item i = (Item) e.getValue();
                i.setStock(((Item) item.getValue()).getStock());
                item.setValue(i);
            }
        });
    }

    @PostConstruct
    @Override
    protected void configureRefresh() {
        // The same stock carry-over as for updates, applied when the repository refreshes a single
        // entity.
        repository.addEventFilter(RepositoryFXEvent.REFRESH, e -> {
            TreeItem<AbstractEntity> item = findItem((AbstractEntity) e.getValue(),
                getTableView().getRoot().getChildren());
            if (item != null) {
                Item i = (Item) e.getValue();
                i.setStock(((Item) item.getValue()).getStock());
                item.setValue(i);
            }
        });
    }
}
