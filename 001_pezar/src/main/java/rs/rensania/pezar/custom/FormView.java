package rs.rensania.pezar.custom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Control;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import rs.rensania.pezar.custom.event.FormEvent;
import rs.rensania.pezar.custom.factory.form.reader.ObjectReader;

/**
 * Builds a form from an object's fields, grouping them by group id into titled sections.
 */
public class FormView<T> extends VBox {

	// UI fixture
	private VBox content;

	// form state event management
	public enum FormMode {
		INSERT, // Form intended for inserting data
		UPDATE, // Form intended for updating data
		NONE // Form initial state
	}

	private EventHandler<FormEvent<T>> stateChangedEventHandler;

	private ObjectProperty<FormMode> formMode = new SimpleObjectProperty<FormMode>();

	private List<FormFieldGroup> groupList = new ArrayList<FormFieldGroup>();

	// pluggable logic
	private ObjectReader<T> objectReader;

	private Callback<ObjectReader.Field, FormFieldContainer> fieldFactory;

	private T model;

	private Callable<List<FormFieldGroup>> fieldGroupFactory;

	private Predicate<FormFieldGroup> fieldGroupFilter = g -> true;

	/**
	 * Instantiates {@link FormView} with specified {@link ObjectReader}
	 * 
	 * @param objectReader
	 *            - {@link ObjectReader} used to read {@link ObjectReader.Field}s
	 */
	public FormView(ObjectReader<T> objectReader) {
		this.objectReader = objectReader;
		getStyleClass().add("form-view");
		// control UI fixture
		content = new VBox();
		content.setPadding(new Insets(5, 5, 5, 5));
		content.setSpacing(5);
		getChildren().add(content);
		// form state event handler
		formMode.set(FormMode.NONE);
		// Any mode other than INSERT, including NONE, is reported as an update state event.
		formMode.addListener(new ChangeListener<FormMode>() {

			@Override
			public void changed(ObservableValue<? extends FormMode> observable, FormView.FormMode oldValue, FormView.FormMode newValue) {
				if (stateChangedEventHandler != null) {
					if (newValue == FormMode.INSERT) {
						stateChangedEventHandler.handle(new FormEvent<T>(FormEvent.FORM_STATE_INSERT, null));
					} else {
						stateChangedEventHandler.handle(new FormEvent<T>(FormEvent.FORM_STATE_UPDATE, null));
					}
				}
			}

		});

	}

	/**
	 * Sets the {@link Callback} used to create {@link FormFieldContainer}s
	 * 
	 * @param fieldFactory
	 */
	public void setFieldContainerFactory(Callback<ObjectReader.Field, FormFieldContainer> fieldFactory) {
		this.fieldFactory = fieldFactory;
	}

	/**
	 * Groups are built immediately, so the factory must be ready when set; a failing factory
	 * leaves groupList empty.
	 */
	public void setFieldGroupFactory(Callable<List<FormFieldGroup>> fieldGroupFactory) {
		this.fieldGroupFactory = fieldGroupFactory;
		createGroups();
	}

	private void createGroups() {
		groupList.clear();
		try {
			fieldGroupFactory.call().stream().forEach(g -> groupList.add(g));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the mode of the form view
	 * 
	 * @param formMode
	 *            - Form mode defined in {@link FormMode}
	 */
	public void setFormMode(FormMode formMode) {
		this.formMode.set(formMode);
		// NONE disables the whole form; INSERT and UPDATE enable it.
		setDisable(formMode == FormMode.NONE);
	}

	/**
	 * Retrieves the mode of the form view
	 * 
	 * @return formMode - current mode
	 */
	public FormMode getFormMode() {
		return formMode.get();
	}

	/**
	 * Returns observable value of form view mode for binding and running event handling code
	 * 
	 * @return formMode
	 */
	public ObjectProperty<FormMode> formModeProperty() {
		return formMode;
	}

	/**
	 * Sets the object model pair to the form view
	 * 
	 * @param object
	 *            - instance of the object
	 */
	public void setModel(T object) {
		// remove all previous fields from the form view
		content.getChildren().clear();
		// Rebuilding groups discards containers from the previous model before new ones are added.
		createGroups();
		objectReader.readFields(object).forEach(f -> {
			FormFieldContainer c = fieldFactory.call(f);
			if (c != null) {
				// Fields whose group id matches no group fall into a "properties-group" created on
				// demand at the front.
				FormFieldGroup g = getGroup(c.getGroupId());
				if (g != null) {
					g.addFieldContainer(c);
				} else {
					FormFieldGroup propGrp = getGroup("properties-group");
					if (propGrp == null) {
						propGrp = new FormFieldGroup("properties-group", "", null, true);
						groupList.add(0, propGrp);
					}
					propGrp.addFieldContainer(c);
				}
			}
		});
		// then add them again
		List<FormFieldGroup> filteredGroupList = groupList.stream().filter(g -> fieldGroupFilter.test(g)).collect(Collectors.toList());
		// A single visible group is shown without its titled pane; otherwise only non-empty groups
		// are shown.
		if (filteredGroupList.size() == 1) {
			// only one group, so just add fields to content
			filteredGroupList.get(0).getFieldContainers().forEach(container -> content.getChildren().add(container));
		} else {
			filteredGroupList.forEach(g -> {
				if (g.getFields().size() > 0) {
					content.getChildren().add(g);
				}
			});
		}
		model = object;
	}

	public T getModel() {
		return model;
	}

	/**
	 * Finds the field containers matching the specified predicate. Consumes each matching field container
	 * 
	 * @param p
	 *            - Predicate specifying the criteria for the matching Field container
	 * @param fieldContainerConsumer
	 *            - {@link Consumer} for the found field container
	 */
	public void findField(Predicate<FormFieldContainer> p, Consumer<FormFieldContainer> fieldContainerConsumer) {
		// Searches all groups, including ones hidden by the group filter.
		groupList.stream().map(FormFieldGroup::getFieldContainers).forEach(containerList -> {
			containerList.forEach(container -> {
				if (p.test(container)) {
					fieldContainerConsumer.accept(container);
				}
			});
		});
	}

	/**
	 * Finds the control component using the specified path. Consumes the matching control
	 * 
	 * @param path
	 *            - Path of the object property
	 * @param controlClass
	 *            - Class of the control to be casted to
	 * @param controlConsumer
	 *            - {@link Consumer} for the control component of the found field container
	 */
	public <C> void findControl(String path, Class<C> controlClass, Consumer<C> controlConsumer) {
		findField(c -> c.getFieldId().equals(path), c -> {
			// Throws ClassCastException when the matching control is not of controlClass.
			controlConsumer.accept(controlClass.cast(c.getControl()));
		});
	}

	/**
	 * Finds the control component using the specified path. Consumes the matching control
	 * 
	 * @param path
	 *            - Path of the object property
	 * @param controlConsumer
	 *            - {@link Consumer} for the control component of the found field container
	 */
	public void findControl(String path, Consumer<Control> controlConsumer) {
		findField(c -> c.getFieldId().equals(path), c -> controlConsumer.accept(c.getControl()));
	}

	/**
	 * Returns the first group with that id, or null.
	 */
	private FormFieldGroup getGroup(String groupId) {
		FormFieldGroup g = null;
		for (Iterator<FormFieldGroup> iterator = groupList.iterator(); iterator.hasNext() && g == null;) {
			FormFieldGroup tmp = iterator.next();
			if (tmp.getGroupId().equals(groupId)) {
				g = tmp;
			}
		}
		return g;
	}

	public void setFieldGroupFilter(Predicate<FormFieldGroup> filter) {
		this.fieldGroupFilter = filter;
	}

	@Override
	public void requestFocus() {
		// Focus is attempted only when the first group has fields.
		if (groupList.size() == 0) {
			return;
		}
		if (groupList.get(0).getFields().size() == 0) {
			return;
		}
		groupList.get(0).getFields().stream().filter(f -> !f.isDisable()).findFirst().ifPresent(c -> c.requestFocus());
		Control c = null;
		for (Iterator<FormFieldGroup> iterator = groupList.iterator(); iterator.hasNext() && c == null;) {
			FormFieldGroup g = iterator.next();
			for (Iterator<Control> iterator2 = g.getFields().iterator(); iterator2.hasNext() && c == null;) {
				Control f = iterator2.next();
				if (!f.isDisable()) {
					c = f;
				}
			}
		}
		if (c != null) {
			c.requestFocus();
		}
	}

}
