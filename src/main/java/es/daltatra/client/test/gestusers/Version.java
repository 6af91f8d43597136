/*
 * Plain bean holding a version string, a compatible-version string and a creation timestamp;
 * unlike its neighbours it is not Serializable and has no mapping annotations.
 */
package es.daltatra.client.test.gestusers;

import java.sql.Timestamp;

public class Version {

	public String version;
	public String versionCompatible;
	public Timestamp fechaAlta;
	
	public String getVersion() {
		return version;
	}
	
	public String getVersionCompatible() {
		return versionCompatible;
	}
	public void setVersionCompatible(final String versionCompatible) {
		this.versionCompatible = versionCompatible;
	}

	public void setVersion(final String version) {
		this.version = version;
	}
	public Timestamp getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(final Timestamp fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	
}
