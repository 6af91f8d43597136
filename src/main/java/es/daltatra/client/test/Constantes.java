/*
 * Holds shared constants: the padron namespace and its node name, a document type, two fixed
 * codes, an attribute key name, and the empty and zero strings.
 */
package es.daltatra.client.test;

/**
 * Constantes usadas
 *
 */
public class Constantes {
	// Namespaces
	public static final String NAME_SPACE_PADRON = "http://www.red.es/padron";

	// Nodos
	public static final String NODO_PADRON = "VolanteEmpadronamiento";

	// Atributos
	public static final String TIPO_DOC_TIE = "TIE";
	public static final String EXTRANJERO = "66";
	public static final long ESPANIA = 108;
	
	public static final String URL_DOWNLOAD_ARCHIVO = "urlAccesoArchivoFinal";
	public static final String BLANCO = "";
	public static final String CERO = "0";

}
