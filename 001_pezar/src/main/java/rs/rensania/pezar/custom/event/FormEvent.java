/*
 * JavaFX event that carries a Spring HATEOAS Resource for form actions, with a type hierarchy that
 * lets handlers listen at any level.
 */
package rs.rensania.pezar.custom.event;

import javafx.event.Event;
import javafx.event.EventType;

import org.springframework.hateoas.Resource;

public class FormEvent<E> extends Event {

	private static final long serialVersionUID = -8876989830110773507L;

	private Resource<E> resource;

	public FormEvent(EventType<? extends Event> eventType, Resource<E> resource) {
		super(eventType);
		this.resource = resource;
	}

	public Resource<E> getResource() {
		return resource;
	}

	/**
	 * A FORM_ACTION handler receives submit, insert, update and cancel events; a FORM_SUBMIT
	 * handler receives only insert and update.
	 */
	public static final EventType<FormEvent<?>> FORM_ACTION = new EventType("FORM_ACTION");

	public static final EventType<FormEvent<?>> FORM_SUBMIT = new EventType(FORM_ACTION, "FORM_SUBMIT");
	public static final EventType<FormEvent<?>> FORM_INSERT = new EventType(FORM_SUBMIT, "FORM_INSERT");
	public static final EventType<FormEvent<?>> FORM_UPDATE = new EventType(FORM_SUBMIT, "FORM_UPDATE");

	public static final EventType<FormEvent<?>> FORM_CANCEL = new EventType(FormEvent.FORM_ACTION, "FORM_CANCEL");

	/**
	 * These three are given no supertype, so each sits directly under the root event type rather
	 * than beneath FORM_STATE.
	 */
	public static final EventType<FormEvent<?>> FORM_STATE = new EventType("FORM_STATE");
	public static final EventType<FormEvent<?>> FORM_STATE_INSERT = new EventType("FORM_STATE_INSERT");
	public static final EventType<FormEvent<?>> FORM_STATE_UPDATE = new EventType("FORM_STATE_UPDATE");
}
