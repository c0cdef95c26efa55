package rs.rensania.pezar.websocket;

public class WebSocketEndpointPathBuilder {

	private String serverUrl;

	public WebSocketEndpointPathBuilder(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	private WebSocketPath server() {
		return new WebSocketPath(serverUrl.replace("http://", "ws://").replace("https://", "wss://"));
	}
	
	public WebSocketPath notifications() {
		return server().slash("socket/notifications");
	}
	
	public WebSocketPath chat() {
		return server().slash("socket/chat");
	}
	
	public class WebSocketPath {
		
		private static final String DELIMITER = "/";

		private StringBuilder value;
		
		private String delimiter;
		
		private WebSocketPath(String init, String delimiter) {
			this.value = new StringBuilder(init);
			this.delimiter = delimiter != null ? delimiter : DELIMITER;
		}
		
		private WebSocketPath(String init) {
			this(init, null);
		}
		
		/**
		 * Mutates and returns this same path; server() makes a fresh one per call, so
		 * notifications() and chat() never share a builder.
		 */
		public WebSocketPath slash(String path) {
			value.append(delimiter).append(path);
			return this;
		}
		
		public String get() {
			return value.toString();
		}
		
	}


}
