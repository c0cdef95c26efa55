/*
 * Holds the persisted settings: a list of servers and a list of key/value params, both written by
 * JAXB straight from the fields. Params are stored as strings. Typed getters look up a key and
 * convert its value, falling back to a default. put writes any object through toString.
 */
package rs.rensania.pezar.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Settings {
	
	
	/**
	 * Written as <servers><server>…</server></servers>. The list is observable, so listeners see
	 * servers added through addServer.
	 */
	@XmlElementWrapper(name = "servers")
	@XmlElement(name = "server")
	private ObservableList<Server> servers = FXCollections.observableArrayList();
	
	@XmlElementWrapper(name = "params")
	@XmlElement(name = "param")
	private List<Param> params = new ArrayList<>();

	public ObservableList<Server> getServers() {
		return servers;
	}

	public void setServers(ObservableList<Server> servers) {
		this.servers = servers;
	}
	
	public void addServer(Server server) {
		servers.add(server);
	}

	
	/**
	 * Returns defaultValue when the key is absent or its value is null. Otherwise f converts the
	 * string, and a conversion error such as NumberFormatException propagates to the caller.
	 */
	private <T> T getValue(String key, T defaultValue, Function<String, T> f) {
		Optional<Param> param = getParam(key);
		return param.isPresent() && param.get().getValue() != null ? f.apply(param.get().getValue()) : defaultValue;
	}
	
	/**
	 * If a key were stored twice, only the first entry would be read and updated.
	 */
	private Optional<Param> getParam(String key) {
		return params.stream().filter(p -> p.getKey().equals(key)).findFirst();
	}
	
	public String getString(String key, String defaultValue) {
		return getValue(key, defaultValue, v -> v);
	}
	
	public Boolean getBoolean(String key, Boolean defaultValue) {
		// Any text other than "true", in any letter case, reads as false.
		return getValue(key, defaultValue, v -> Boolean.valueOf(v));
	}
	
	public Integer getInteger(String key, Integer defaultValue) {
		return getValue(key, defaultValue, v -> Integer.parseInt(v));
	}
	
	public Long getLong(String key, Long defaultValue) {
		return getValue(key, defaultValue, v -> Long.parseLong(v));
	}
	
	public Double getDouble(String key, Double defaultValue) {
		return getValue(key, defaultValue, v -> Double.parseDouble(v));
	}
	
	/**
	 * For example, put("port", 8080) stores "8080", and getInteger("port", 0) then gives 8080.
	 * Null on an existing key keeps the entry with a null value, so getters return their default.
	 * Null on a new key adds nothing.
	 */
	public void put(String key, Object value) {
		Optional<Param> param = getParam(key);
		if(param.isPresent()) {
			param.get().setValue(value != null ? value.toString() : null);
		} else if (value != null){
			params.add(new Param(key, value.toString()));
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Param {
		
		@XmlElement
		private String key;
		
		@XmlElement
		private String value;
		
		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		/**
		 * JAXB needs this no-argument constructor to build params when reading the file.
		 */
		public Param() {}

		public String getKey() {
			return key;
		}
		

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
	}

	

}
