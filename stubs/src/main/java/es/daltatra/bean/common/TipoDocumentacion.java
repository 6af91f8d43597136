/*
 * Stand-in for the outside SCSP library (no registry serves it): the kinds of identity document.
 */
package es.daltatra.bean.common;

public enum TipoDocumentacion {
	CIF, CSV, DNI, NIE, NIF, Pasaporte, NumeroIdentificacion, Otros
}
