package rs.rensania.pezar.context;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.task.TaskFactory;

public class FocusService {

    private static final Logger logger = LoggerFactory.getLogger(FocusService.class);

    private Scene scene;

    @Autowired
    private TaskFactory taskFactory;

    /**
     * The scene must be set before getFocusedNode is called. Each call adds another logging
     * listener to the new scene.
     */
    public void setScene(Scene scene) {
        this.scene = scene;
        this.scene.focusOwnerProperty().addListener((o, ov, nv) -> logger.debug(new StringBuilder("Focus: ").append(nv).toString()));
    }

    public Node getFocusedNode() {
        return scene.getFocusOwner();
    }

    /**
     * The delay runs inside the task; the tree search and the focus request are sent to the FX
     * thread through runLater. An interrupt only cuts the wait short, and focusing still goes
     * ahead.
     */
    private void setFocus(final Node node, final long delay) {
        if (node == null)
            return;

        taskFactory.createTask(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return node;
        }).whenDone(n -> Platform.runLater(() -> {
            // For a container, the first enabled focus-traversable descendant is chosen; when
            // there is none, nothing receives focus. CSS is applied first, since controls such as
            // a ScrollPane get their children from their skins.
            if (n instanceof Parent)
                ((Parent)n).applyCss();
            Optional<Node> ctrl = n instanceof Parent ? findFirstControl((Parent)n) : Optional.of(n);
            ctrl.ifPresent(c -> {
                logger.debug(new StringBuilder("Setting focus on: ").append(c).toString());
                c.requestFocus();
            });
        })).execute();
    }

    public void setFocus(final Node node) {
        // The default wait of 100 ms lets newly shown nodes become focusable first.
        setFocus(node, 100);
    }

    /**
     * Depth-first search in child order. A focus-traversable, enabled node is returned before its
     * own children are examined; hidden nodes and their children are skipped.
     */
    private Optional<Node> findFirstControl(Parent parent) {
        if (parent == null)
            return Optional.empty();

        for (Node node : parent.getChildrenUnmodifiable()) {
            if (!node.isVisible())
                continue;
            if (node.isFocusTraversable() && !node.isDisabled())
                return Optional.of(node);
            if (node instanceof Parent) {
                Optional<Node> c = findFirstControl((Parent)node);
                if (c.isPresent())
                    return c;
            }
        }
        return Optional.empty();
    }

}
