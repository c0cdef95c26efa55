/*
 * Opens an entity browser by id and reuses a cached view and controller pair when one exists. On a
 * cache miss it locks the UI and fetches the browser descriptor. It then picks a controller class,
 * gathers output values and loads the view through an FXML task. When loading finishes it caches
 * the pair, unlocks the UI and opens it. openBrowser wires the commit handler, shows the view as a
 * closable singleton on the screen, and then notifies onOpen.
 */
package rs.rensania.pezar.commands;

import java.util.function.Consumer;

import javafx.scene.Parent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.FXMLValuePair;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.browser.EBrowser;
import rs.rensania.pezar.context.EBrowserContext;
import rs.rensania.pezar.controller.browser.EBrowserController;
import rs.rensania.pezar.controller.browser.ItemBrowserController;
import rs.rensania.pezar.controller.browser.PartyBrowserController;

public class OpenBrowser extends UICommand {
    private static Logger logger = LoggerFactory.getLogger(OpenBrowser.class);

    @Autowired
    private EBrowserContext browserCtx;

    @Autowired
    private UICommands commands;

    @Autowired
    private RepositoryFXContext repoCtx;

    @Autowired
    private FXMLTaskFactory fxmlTaskFactory;

    public static final String NAME = "open-browser";

    /**
     * The single key used for the cache, the descriptor lookup and the repository lookup.
     */
    private String browserId;

    /**
     * Optional callbacks; each one that is null is skipped.
     */
    private Consumer<EBrowser> onOpen;
    private Consumer<EBrowser> onClose;
    private Consumer<EBrowser> onCommit;

    /**
     * Accumulates values for the loaded controller. withOutput merges into it. On a cache miss,
     * execute also adds the repository, descriptor, initial search and formControllerClass.
     */
    private Output output = new Output();
    /**
     * When set, this overrides the controller chosen from the id prefix.
     */
    private Class<? extends EBrowser> browserController;
    private Class<? extends FXMLController> formController;

    @Override
    void validate() {
        // StringUtils.isEmpty is true for both null and "", so either one is rejected.
        if (StringUtils.isEmpty(browserId)) {
            throw new IllegalArgumentException("Browser ID can't be empty");
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    public OpenBrowser onOpen(Consumer<EBrowser> consumer) {
        this.onOpen = consumer;
        return this;
    }

    public OpenBrowser onClose(Consumer<EBrowser> consumer) {
        this.onClose = consumer;
        return this;
    }

    public OpenBrowser onCommit(Consumer<EBrowser> consumer) {
        this.onCommit = consumer;
        return this;
    }

    public OpenBrowser withBrowserId(String browserId) {
        this.browserId = browserId;
        return this;
    }

    public OpenBrowser withOutput(Output output) {
        // Merges into the existing output, so repeated calls add up instead of replacing each
        // other.
        this.output.and(output);
        return this;
    }

    public OpenBrowser withController(Class<? extends EBrowserController> controller) {
        this.browserController = controller;
        return this;
    }

    public OpenBrowser withFormController(Class<? extends FXMLController> controller) {
        this.formController = controller;
        return this;
    }

    @Override
    public void execute() {
        super.execute(false);
        // A null result means this id has not been loaded yet, so the slow path runs.
        FXMLValuePair<?, ? extends EBrowser> loadedBrowser = browserCtx.getBrowser(browserId);
        if (loadedBrowser == null) {
            logger.debug("Browser not found [ {} ]", browserId);
            // Locked before the asynchronous load. Both whenDone and ifFailed unlock again.
            commands.lockUI().execute();
            browserCtx.getBrowserDescriptor(browserId, (d) -> {
                RepositoryFX<ResourceEntity> repo = repoCtx.getRepositoryFX(browserId);
                Class<? extends EBrowser> browserController = null;
                RepositorySearch initialSearch = null;
                // Controller is picked from the browser id prefix unless one was given explicitly
                if (this.browserController != null) {
                    browserController = this.browserController;
                } else if (d.getBrowserId().startsWith("items")) {
                    browserController = ItemBrowserController.class;
                } else if (d.getBrowserId().startsWith("parties")) {
                    browserController = PartyBrowserController.class;
                } else {
                    browserController = EBrowserController.class;
                }

                // Only category browsers start with a search using the "roots" rel; all others get
                // a null initial search.
                if (d.getBrowserId().startsWith("categories")) {
                    initialSearch = RepositorySearch.builder().withRel("roots").build();
                }
                // formControllerClass is added even when no form controller was given, in which
                // case its value is null.
                this.output.and(Output.values(repo, d, initialSearch))
                           .and("formControllerClass",  formController);
                // The task's own UI locking is turned off because this command already locked the
                // UI and unlocks it in both outcomes.
                fxmlTaskFactory.createTask(browserController)
                               .output(this.output)
                               .whenDone(v -> {
                                   logger.debug("Browser loaded " + d);
                                   // Cached before opening, so the next execute with this id takes
                                   // the cached branch.
                                   browserCtx.putBrowser(browserId, v);
                                   commands.unLockUI().execute();
                                   openBrowser((Parent) v.getView(), v.getController(), onOpen, onClose, onCommit);
                               })
                               .ifFailed(e -> {
                                   logger.error("Error opening browser: " + browserId, e);
                                   commands.unLockUI().execute();
                               })
                               .lockUI(false)
                               .execute();
            });
        } else {
            logger.debug("Browser found [ {} ]", browserId);
            // Re-injects output into the cached controller. In this branch output holds only the
            // values added through withOutput; repository and descriptor are not added again.
            this.output.inject(loadedBrowser.getController());
            openBrowser((Parent) loadedBrowser.getView(), loadedBrowser.getController(), onOpen, onClose, onCommit);
        }
    }

    /**
     * Wires callbacks, then shows the browser as a closable singleton on the screen; onOpened runs
     * after display is requested. An open without a commit callback clears the one a cached
     * browser may still hold from an earlier open that was closed without committing.
     */
    private void openBrowser(Parent browser, EBrowser controller, Consumer<EBrowser> onOpened, Consumer<EBrowser> onClosed, Consumer<EBrowser> onCommit) {
        if (onCommit != null) {
            controller.setOnCommit((e) -> {
                onCommit.accept(controller);
                // Commit handler fires only once
                controller.setOnCommit(null);
            });
        } else {
            controller.setOnCommit(null);
        }
        // Shown as a singleton in the Screen container. The callback forwards to the close
        // consumer and returns null, because Callback needs a return value.
        commands.displayContent(browser).asSingleton()
                .closable(true)
                .in(DisplayContent.TargetContainer.Screen)
                .withCallback(v -> {
                    if (onClosed != null) {
                        onClosed.accept(controller);
                    }
                    return null;
                })
                .execute();

        if (onOpened != null) {
            onOpened.accept(controller);
        }
    }

    /**
     * Reports only the browser id.
     */
    public String toString() {
        return String.format("OpenBrowser [ %s ]", browserId);
    }
}
