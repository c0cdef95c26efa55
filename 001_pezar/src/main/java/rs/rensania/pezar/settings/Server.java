package rs.rensania.pezar.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A saved server with the credentials remembered for it; a null password means none is
 * remembered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Server {

	/**
	 * Integer rather than int, so a server written without an id reads back as null.
	 */
	@XmlElement
	private Integer id;

	@XmlElement
	private String name;

	@XmlElement
	private String url;

	@XmlElement
	private String locale;

	@XmlElement
	private String userName;

	/**
	 * JAXB leaves a null field out of the file, so a server saved without a password reads back
	 * with null.
	 */
	@XmlElement
	private String password;

	/**
	 * The no-argument constructor is needed for JAXB to create servers while reading the file.
	 */
	public Server() {}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
