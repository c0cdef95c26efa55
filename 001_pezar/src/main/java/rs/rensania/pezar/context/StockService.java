/*
 * Looks up the stock record for an item in an inventory through the REST client, either blocking
 * or as a background task. The stock resource is addressed by joining the two parsed ids. The
 * asynchronous overloads run the blocking lookup inside a task and can lock the UI around it.
 */
package rs.rensania.pezar.context;

import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.beans.Inventory;
import rs.rensania.pezar.beans.Item;
import rs.rensania.pezar.beans.Stock;
import rs.rensania.task.TaskFactory;
import rs.rensania.task.UIAccessor;

/**
 * Handles stock
 *
 */
public class StockService {

  @Autowired
  private TaskFactory taskFactory;
  @Autowired
  private RestClient client;

  /**
   * Returns stock object of the item in the inventory
   */
  public Optional<Stock> getStock(Inventory inventory, Item item) {
    Assert.notNull(item, "Item can't be null");
    Assert.notNull(inventory, "Inventory can't be null");
    String inventoryId = inventory.parseId();
    String itemId = item.parseId();

    // The stock id joins the two ids with a hyphen, e.g. inventory 3 and item 17 give
    // core/stocks/3-17 under the base path.
    String stockLink = client.pathBuilder().base().slash("core").slash("stocks").slash(inventoryId + "-" + itemId).get();
    // An empty Optional results when getSingle returns null.
    return Optional.ofNullable(client.getSingle(stockLink, Stock.class));
  }

  /**
   * Returns stock asynchronously and locks UI while loading
   */
  public void getStock(Inventory inventory, Item item, UIAccessor uiAccessor, Consumer<Stock> asyncStockConsumer) {
    // A null accessor skips both the locking and the unlocking.
    if (uiAccessor != null) {
      uiAccessor.lockUI();
    }
    taskFactory.createTask(() -> getStock(inventory, item)).whenDone(stock -> {
      if (uiAccessor != null) {
        uiAccessor.unlockUI();
      }
      // The consumer is called only when a stock exists; an empty result only unlocks the UI.
      stock.ifPresent(s -> asyncStockConsumer.accept(s));
    }).execute();
  }

  /**
   * Returns stock asynchronously without locking UI
   */
  public void getStock(Inventory inventory, Item item, Consumer<Stock> asyncStockConsumer) {
    getStock(inventory, item, null, asyncStockConsumer);
  }
}
