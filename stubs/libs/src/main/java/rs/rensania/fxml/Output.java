/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import rs.rensania.fxml.annotation.Input;

/**
 * Values handed to a controller: unnamed ones, matched by type, and named ones. Null values are
 * left out; values are shared, not copied.
 */
public class Output {

	private final List<Object> unnamed = new ArrayList<>();
	private final Map<String, Object> named = new LinkedHashMap<>();

	public static Output values(Object... values) {
		return new Output().add(values);
	}

	public static Output value(String name, Object value) {
		return new Output().and(name, value);
	}

	public Output and(Output output) {
		if (output != null) {
			unnamed.addAll(output.unnamed);
			named.putAll(output.named);
		}
		return this;
	}

	public Output and(String name, Object value) {
		if (value != null)
			named.put(name, value);
		return this;
	}

	/**
	 * Fills the @Input fields of the target and its superclasses. A field takes, in this order: the
	 * named value of its name, the last unnamed value of its type, or the only named value of its
	 * type whose name no other @Input field claims. Otherwise it keeps its value.
	 */
	public void inject(Object target) {
		List<Field> inputs = new ArrayList<>();
		ReflectionUtils.doWithFields(target.getClass(), inputs::add, field -> field.isAnnotationPresent(Input.class));
		Set<String> claimed = inputs.stream().map(Output::name).collect(Collectors.toSet());
		for (Field field : inputs) {
			Object value = resolve(field.getType(), name(field), claimed);
			if (value != null) {
				ReflectionUtils.makeAccessible(field);
				ReflectionUtils.setField(field, target, value);
			}
		}
	}

	Output add(Object... values) {
		for (Object value : values) {
			if (value instanceof Output)
				and((Output) value);
			else if (value != null)
				unnamed.add(value);
		}
		return this;
	}

	Object resolve(Class<?> type, String name, Set<String> claimed) {
		Object value = name != null ? named.get(name) : null;
		if (value != null && ClassUtils.isAssignableValue(type, value))
			return value;
		for (int i = unnamed.size() - 1; i >= 0; i--) {
			if (ClassUtils.isAssignableValue(type, unnamed.get(i)))
				return unnamed.get(i);
		}
		Object found = null;
		for (Map.Entry<String, Object> entry : named.entrySet()) {
			if (claimed.contains(entry.getKey()) || !ClassUtils.isAssignableValue(type, entry.getValue()))
				continue;
			if (found != null && found != entry.getValue())
				return null;
			found = entry.getValue();
		}
		return found;
	}

	/**
	 * The values as handed on: every controller among the unnamed values also hands on its @Input
	 * and @Output fields as named values.
	 */
	Output expand() {
		Output output = new Output();
		for (Object value : unnamed) {
			if (value instanceof FXMLController)
				output.and(fields(value));
			output.unnamed.add(value);
		}
		output.named.putAll(named);
		return output;
	}

	/**
	 * The @Input and @Output fields of the controller and its superclasses, superclass first, as
	 * named values.
	 */
	static Output fields(Object controller) {
		Output output = new Output();
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> type = controller.getClass(); type != null; type = type.getSuperclass())
			hierarchy.add(0, type);
		for (Class<?> type : hierarchy) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(Input.class) || field.isAnnotationPresent(rs.rensania.fxml.annotation.Output.class)) {
					ReflectionUtils.makeAccessible(field);
					output.and(name(field), ReflectionUtils.getField(field, controller));
				}
			}
		}
		return output;
	}

	private static String name(Field field) {
		String name = field.isAnnotationPresent(Input.class) ? field.getAnnotation(Input.class).value()
				: field.getAnnotation(rs.rensania.fxml.annotation.Output.class).value();
		return name.isEmpty() ? field.getName() : name;
	}
}
