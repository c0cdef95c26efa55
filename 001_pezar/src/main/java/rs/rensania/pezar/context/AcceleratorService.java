/*
 * Keeps the scene's keyboard accelerators in line with the UI layer in front. It walks a node tree
 * to collect Accelerable controls, turns each non-empty accelerator string into a KeyCombination
 * mapped to an action, and installs that map in its own active map and in the scene. setScene must
 * be called first, because refresh, set and the key filters all read the scene and its root
 * Screen. Focus listeners attach filters to tables, lists and, on older Java, text fields, so keys
 * those controls would swallow still reach the active accelerators.
 */
package rs.rensania.pezar.context;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

import jidefx.scene.control.decoration.DecorationPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.accelerable.Accelerable;
import rs.rensania.pezar.custom.screen.Screen;

public class AcceleratorService{

	private static Logger logger = LoggerFactory.getLogger(AcceleratorService.class);	
	/**
	 * Parsed from java.specification.version, which reads "1.8" on Java 8 and "11" on Java 11,
	 * giving 1.8 and 11.0; only the first is below 9.0 and gets the text field filter.
	 */
	private static final double JAVA_VERSION = Double.parseDouble(System.getProperty("java.specification.version"));
	
	
	private Scene scene;
	private Screen screen;
	
	/**
	 * The key filters look actions up here directly rather than in the scene's own accelerator
	 * map, which mirrors this map on the FX thread.
	 */
	private Map<KeyCombination, Runnable> active = new ConcurrentHashMap<>();
	
	
	public void setScene(Scene scene){
		this.scene = scene;
		screen = (Screen)scene.getRoot();
		
		//returning keyup events and others from noninterferrable nodes 
		applyWorkaround();
	}
	
	/**
	 * Filter key events
	 */
	private void applyWorkaround(){
		EventHandler<KeyEvent> tableKeyFilter = createTableKeyFilter();
		// One filter instance moves with focus: it is added to the newly focused table, tree table
		// or list and removed from the one losing focus, so only the focused control carries it.
		scene.focusOwnerProperty().addListener((ChangeListener) (observable, oldNode, newNode)->{
			if(newNode instanceof TableView || newNode instanceof TreeTableView || newNode instanceof ListView){
				((Node)newNode).addEventFilter(KeyEvent.KEY_PRESSED, tableKeyFilter);
			}
			if(oldNode instanceof TableView || oldNode instanceof TreeTableView || oldNode instanceof ListView){
				((Node)oldNode).removeEventFilter(KeyEvent.KEY_PRESSED, tableKeyFilter);
			}
		});
		//before Java 9, forward plain key presses in text fields to the active accelerators
		if(JAVA_VERSION < 9.0){
			EventHandler<KeyEvent> textFieldKeyFilter = createTextFieldKeyFilter();
			scene.focusOwnerProperty().addListener((ChangeListener) (observable, oldNode, newNode)->{
				if(newNode instanceof TextField){
					((Node)newNode).addEventFilter(KeyEvent.KEY_PRESSED, textFieldKeyFilter);
				}
				if(oldNode instanceof TextField){
					((Node)oldNode).removeEventFilter(KeyEvent.KEY_PRESSED, textFieldKeyFilter);
				}
			});
		}
	}
	
	private EventHandler<KeyEvent> createTableKeyFilter(){
		return new EventHandler<KeyEvent>(){
			public void handle(KeyEvent event){
				if(event.getCode() == KeyCode.ESCAPE || event.getCode() == KeyCode.F2){
					// The key's name is parsed back into a combination without modifiers, so only
					// accelerators registered as plain Escape or F2 are found here; Ctrl+F2 is
					// not.
					Runnable r = active.get(KeyCombination.keyCombination(event.getCode().getName()));
					if(r != null){
						// Deferred with runLater, so the action runs after the current event
						// dispatch has finished; consumed, so the scene accelerator does not run
						// it a second time when the table leaves the key alone.
						Platform.runLater(r);
						event.consume();
					}
				}
			}
		};
	}
	
	private EventHandler<KeyEvent> createTextFieldKeyFilter(){
		return new EventHandler<KeyEvent>(){
			public void handle(KeyEvent event){
				// Modifier presses, editing keys and keys pressed with Alt, Shift or Ctrl are left
				// to the text field, so only plain presses such as F5 reach the matching loop.
				if(event.getCode().isModifierKey()){
					return;
				}else if(event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.ENTER 
							|| event.getCode() == KeyCode.BACK_SPACE || event.getCode() == KeyCode.ESCAPE){
					return;
				}else if(event.isAltDown() || event.isShiftDown() || event.isControlDown()){
					return;
				}
				// Every active combination that matches is scheduled, and the event is not
				// consumed, so the text field still receives the key.
				active.entrySet().stream().forEach(ent -> {
					if(ent.getKey().match(event)){
						Platform.runLater(ent.getValue());
					}
				});
			}
		};
	}
	
	/**
	 * Refilter accelerators from front-layer
	 */
	public void refresh(){
		// With no front layer nothing changes, and the previous accelerators stay active.
		screen.getFrontLayer().ifPresent(frontLayer -> {
			clear();
			activate(findAccelerators(frontLayer));
		});
	}
	
	public void set(Node node){
		clear();
		activate(findAccelerators(node));
	}
	
	/**
	 * Remove active accelerators
	 */
	private void clear(){
		try{
			active.clear();
			// The active map is emptied at once but the scene's map only later on the FX thread;
			// activate queues its putAll after this, so the scene ends up with only the new set.
			Platform.runLater(() -> scene.getAccelerators().clear());
			logger.debug("All accelerators removed");
		}catch(ConcurrentModificationException e){
			try {
				Thread.sleep(100);
				clear();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Add accelerators to the active ones
	 * @param accelerators - accelerators to activate
	 */
	private void activate(Map<KeyCombination, Runnable> accelerators){
		if(accelerators.isEmpty()){
			return;
		}
		String activeAccelerators = String.join(", ", 
				accelerators.entrySet().stream().map(e -> e.getKey().toString()).collect(Collectors.toList()));
		logger.debug(new StringBuilder("Active accelerators: ").append(activeAccelerators).toString());
		active.putAll(accelerators);
		Platform.runLater(() -> scene.getAccelerators().putAll(active));
	}
	
	/**
	 * Takes Object because Tabs and ToolBar or ButtonBar items also pass through here. An
	 * Accelerable is collected and, if it is also a Parent, all its children are searched; any
	 * other Parent goes to the container-specific overload.
	 */
	private static List<Accelerable> findAccelerables(Object node) {
		List<Accelerable> accelerables = new ArrayList<>();
		if(node instanceof Accelerable){
			accelerables.add((Accelerable)node);
			if(node instanceof Parent){
				((Parent)node).getChildrenUnmodifiable().forEach(childNode -> 
					accelerables.addAll(findAccelerables(childNode)));
			}
		}else if(node instanceof Parent){
			accelerables.addAll(findAccelerables((Parent)node));
		}
		return accelerables;
	}
	
	/**
	 * Picks which children count for each container type, so covered or hidden parts contribute
	 * nothing. A LockablePane yields only its front layer, a TitledPane its content, and any other
	 * Parent all its children.
	 */
	private static List<Accelerable> findAccelerables(Parent node){
		List<Accelerable> accelerables = new ArrayList<>();
		if(node instanceof LockablePane){
			LockablePane lockable = (LockablePane)node;
			lockable.getFrontLayer().ifPresent(frontLayer -> accelerables.addAll(findAccelerables(frontLayer)));
		}else if(node instanceof DecorationPane){
			// A form's decorations are stacked over its content, so the content is searched.
			accelerables.addAll(findAccelerables(((DecorationPane)node).getContent()));
		}else if(node instanceof StackPane){
			StackPane stackPane = (StackPane)node;
			if(stackPane.getChildren().size() > 0){
				// With children [base, dialog], index size-1 = 1 picks the dialog, so the covered
				// base's accelerators stay inactive; an empty StackPane yields nothing.
				accelerables.addAll(findAccelerables(stackPane.getChildren().get(stackPane.getChildren().size()-1)));
			}
		}else if(node instanceof ToolBar){
			ToolBar toolbar = (ToolBar)node;
			toolbar.getItems().forEach(item -> accelerables.addAll(findAccelerables(item)));
		}else if(node instanceof ButtonBar){
			ButtonBar buttonBar = (ButtonBar)node;
			buttonBar.getButtons().forEach(button -> accelerables.addAll(findAccelerables(button)));
		}else if(node instanceof TitledPane){
			TitledPane titledPane = (TitledPane)node;
			accelerables.addAll(findAccelerables(titledPane.getContent()));
		}else if(node instanceof TabPane){
			TabPane tabPane = (TabPane)node;
			// The tabs themselves are collected, so every tab's accelerator is active, but only
			// the selected tab's content is searched, when a tab is selected.
			tabPane.getTabs().forEach(tab -> accelerables.addAll(findAccelerables(tab)));
			if(tabPane.getSelectionModel().getSelectedItem() != null)
				accelerables.addAll(findAccelerables(tabPane.getSelectionModel().getSelectedItem().getContent()));
		}else{
			node.getChildrenUnmodifiable().forEach(child -> accelerables.addAll(findAccelerables(child)));
		}
		return accelerables;
	}
	
	private static Map<KeyCombination, Runnable> findAccelerators(Node node){
		List<Accelerable> accelerables = findAccelerables(node);
		Map<KeyCombination, Runnable> accelerators = new HashMap<>();
		accelerables.forEach(accelerable -> {
			// Null or empty strings are skipped; when two accelerables share a string, the one
			// found later overwrites the earlier one in the HashMap.
			if(StringUtils.isEmpty(accelerable.getAcceleratorString())){
				return;
			}
			accelerators.put(KeyCombination.keyCombination(accelerable.getAcceleratorString()), () -> {
				logger.debug(new StringBuilder("Accelerator triggered: ")
						.append(accelerable.getAcceleratorString()).toString());
				// Buttons take focus first when traversable, then fire. Labels move focus to their
				// labelFor target, if any, and tabs are selected in their pane; other Accelerable
				// types only log.
				if(accelerable instanceof Button){
					Button b = (Button)accelerable;
					if(b.isFocusTraversable()){
						b.requestFocus();
					}
					b.fire();
				}else if(accelerable instanceof MenuItem){
					((MenuItem)accelerable).fire();
				}else if(accelerable instanceof Label){
					if(((Label)accelerable).getLabelFor() != null){
						((Label)accelerable).getLabelFor().requestFocus();
					}
				}else if(accelerable instanceof Tab){
					((Tab)accelerable).getTabPane().getSelectionModel().select((Tab)accelerable);
				}
			});
		});
		return accelerators;
	}
	
}
