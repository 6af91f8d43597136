/*
 * Stand-in for the outside SCSP library (no registry serves it): the base of the installation
 * programs, holding the database connection they update the schema on.
 */
package es.daltatra.common.deploy;

public class ConfigurationAdapterBase {

	protected String driver;
	protected String url;
	protected String username;
	protected String password;
	protected String dialect;

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
}
