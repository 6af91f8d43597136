/*
 * Plain serializable value pairing an ntipodoc number with its sdesdoc text. TipoDocDAO saves it
 * and looks it up by ntipodoc.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.db;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Tipodoc implements Serializable {
	/**
	 * An instance field, not static, so each object holds its own logger reference.
	 */
	private final Log logger = LogFactory.getLog(Tipodoc.class);
	private static final long serialVersionUID = 1L;

	private String sdesdoc;

	private long ntipodoc;

	public Tipodoc() {
	}

	public long getNtipodoc() {
		return ntipodoc;
	}

	public void setNtipodoc(long ntipodoc) {
		this.ntipodoc = ntipodoc;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Log getLogger() {
		return logger;
	}

	public String getSdesdoc() {
		return sdesdoc;
	}

	public void setSdesdoc(String sdesdoc) {
		this.sdesdoc = sdesdoc;
	}

}
