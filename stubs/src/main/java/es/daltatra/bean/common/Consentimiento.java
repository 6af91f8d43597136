/*
 * Stand-in for the outside SCSP library (no registry serves it): the consent basis of a request,
 * given by the citizen (Si) or by a law (Ley).
 */
package es.daltatra.bean.common;

public enum Consentimiento {
	Si, Ley
}
