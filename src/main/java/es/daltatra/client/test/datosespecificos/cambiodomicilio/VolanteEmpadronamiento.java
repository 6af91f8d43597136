/*
 * Holds one citizen's padron certificate (volante) as read from XML: names, sex, identity
 * document, full street address, dates kept as text, and the places of birth and residence as
 * Municipio, Provincia and Pais values. Fields are public and also have get/set pairs. Three text
 * fields have only setters, and the birth date also has a parsed Date form. It is Serializable
 * because the servlet keeps a volante in the HTTP session. Nothing here checks or cross-links the
 * values.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.client.test.gestusers.Provincia;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The data of a citizen's padron certificate (volante), as VolanteProcessor reads them from its XML.
 */
public class VolanteEmpadronamiento implements Serializable{

	/**
	 * A fixed version lets a serialized copy, such as one held in a session, be read back after a
	 * rebuild while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name parts are kept as read, with no trimming or case change.
	 */
	public String nombre;
	public String apellido1;
	public String apellido2;
	/**
	 * Surname particles are held apart from the surnames, so a full name needs both joined by
	 * whoever prints it.
	 */
	public String particulaApellido1;
	public String particulaApellido2;
	public String sexo;
	/**
	 * documentacion is plain text; its kind is held apart in tipoDocumentacion.
	 */
	public String documentacion;
	public String unidadPoblacional;
	public String codPostal;
	/**
	 * The address parts are all strings, so numbers such as numero, kilometro or planta are never
	 * parsed. A value like "12" stays text, and an absent part stays null.
	 */
	public String tipoVia;
	public String nombreVia;
	public String numero;
	public String calificadorNumero;
	public String numeroSuperior;
	public String calificadorNumeroSuperior;
	public String kilometro;
	public String hectometro;
	public String bloque;
	public String portal;
	public String escalera;
	public String planta;
	public String puerta;
	public String tipoLocal;
	/**
	 * The three dates stay as the text found in the volante. Only fechaNacimiento gets a parsed
	 * form, through getDateFechaNacimiento.
	 */
	public String fechaNacimiento;
	public String fechaExpedicion;
	public String fechaAltaPadron;
	public String pseudoVia;
	/**
	 * A Municipio carries its own Provincia, yet the provinces of birth and residence are also set
	 * here on their own. Nothing keeps the two in step.
	 */
	public Municipio municipioNacimiento;
	public Municipio municipioResidencia;
	public Provincia provinciaNacimiento;
	public Provincia provinciaResidencia;
	/**
	 * Nationality and country of birth are separate Pais values and can differ.
	 */
	public Pais nacionalidad;
	public Pais paisNacimiento;
	public Tipodoc tipoDocumentacion;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public String getApellido1() {
		return apellido1;
	}
	public void setApellido1(final String apellido1) {
		this.apellido1 = apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}
	public void setApellido2(final String apellido2) {
		this.apellido2 = apellido2;
	}

	public String getParticulaApellido1() {
		return particulaApellido1;
	}
	public void setParticulaApellido1(final String particulaApellido1) {
		this.particulaApellido1 = particulaApellido1;
	}

	public String getParticulaApellido2() {
		return particulaApellido2;
	}
	public void setParticulaApellido2(final String particulaApellido2) {
		this.particulaApellido2 = particulaApellido2;
	}

	public String getSexo() {
		return sexo;
	}
	public void setSexo(final String sexo) {
		this.sexo = sexo;
	}

	public String getDocumentacion() {
		return documentacion;
	}
	public void setDocumentacion(final String documentacion) {
		this.documentacion = documentacion;
	}

	public String getUnidadPoblacional() {
		return unidadPoblacional;
	}
	public void setUnidadPoblacional(final String unidadPoblacional) {
		this.unidadPoblacional = unidadPoblacional;
	}

	public String getCodPostal() {
		return codPostal;
	}
	public void setCodPostal(final String codPostal) {
		this.codPostal = codPostal;
	}

	public String getTipoVia() {
		return tipoVia;
	}
	public void setTipoVia(final String tipoVia) {
		this.tipoVia = tipoVia;
	}

	public String getNombreVia() {
		return nombreVia;
	}
	public void setNombreVia(final String nombreVia) {
		this.nombreVia = nombreVia;
	}

	public String getNumero() {
		return numero;
	}
	public void setNumero(final String numero) {
		this.numero = numero;
	}

	public String getCalificadorNumero() {
		return calificadorNumero;
	}
	public void setCalificadorNumero(final String calificadorNumero) {
		this.calificadorNumero = calificadorNumero;
	}

	public String getNumeroSuperior() {
		return numeroSuperior;
	}
	public void setNumeroSuperior(final String numeroSuperior) {
		this.numeroSuperior = numeroSuperior;
	}

	public String getCalificadorNumeroSuperior() {
		return calificadorNumeroSuperior;
	}
	public void setCalificadorNumeroSuperior(final String calificadorNumeroSuperior) {
		this.calificadorNumeroSuperior = calificadorNumeroSuperior;
	}

	public String getKilometro() {
		return kilometro;
	}
	public void setKilometro(final String kilometro) {
		this.kilometro = kilometro;
	}

	public String getHectometro() {
		return hectometro;
	}
	public void setHectometro(final String hectometro) {
		this.hectometro = hectometro;
	}

	public String getBloque() {
		return bloque;
	}
	public void setBloque(final String bloque) {
		this.bloque = bloque;
	}

	public String getPortal() {
		return portal;
	}
	public void setPortal(final String portal) {
		this.portal = portal;
	}

	public String getEscalera() {
		return escalera;
	}
	public void setEscalera(final String escalera) {
		this.escalera = escalera;
	}

	public String getPlanta() {
		return planta;
	}
	public void setPlanta(final String planta) {
		this.planta = planta;
	}

	public String getPuerta() {
		return puerta;
	}
	public void setPuerta(final String puerta) {
		this.puerta = puerta;
	}

	public String getTipoLocal() {
		return tipoLocal;
	}
	public void setTipoLocal(final String tipoLocal) {
		this.tipoLocal = tipoLocal;
	}

	/**
	 * fechaExpedicion, fechaAltaPadron and pseudoVia have setters but no getters. Outside code can
	 * read them only through the public fields.
	 */
	public void setFechaExpedicion(final String fechaExpedicion) {
		this.fechaExpedicion = fechaExpedicion;
	}

	public void setFechaAltaPadron(final String fechaAltaPadron) {
		this.fechaAltaPadron = fechaAltaPadron;
	}

	public void setPseudoVia(final String pseudoVia) {
		this.pseudoVia = pseudoVia;
	}

	public Municipio getMunicipioNacimiento() {
		return municipioNacimiento;
	}
	public void setMunicipioNacimiento(final Municipio municipioNacimiento) {
		this.municipioNacimiento = municipioNacimiento;
	}

	public Municipio getMunicipioResidencia() {
		return municipioResidencia;
	}
	public void setMunicipioResidencia(final Municipio municipioResidencia) {
		this.municipioResidencia = municipioResidencia;
	}

	public Provincia getProvinciaNacimiento() {
		return provinciaNacimiento;
	}
	public void setProvinciaNacimiento(final Provincia provinciaNacimiento) {
		this.provinciaNacimiento = provinciaNacimiento;
	}

	public Provincia getProvinciaResidencia() {
		return provinciaResidencia;
	}
	public void setProvinciaResidencia(final Provincia provinciaResidencia) {
		this.provinciaResidencia = provinciaResidencia;
	}

	public Pais getNacionalidad() {
		return nacionalidad;
	}
	public void setNacionalidad(final Pais nacionalidad) {
		this.nacionalidad = nacionalidad;
	}

	public Pais getPaisNacimiento() {
		return paisNacimiento;
	}
	public void setPaisNacimiento(final Pais paisNacimiento) {
		this.paisNacimiento = paisNacimiento;
	}

	public Tipodoc getTipoDocumentacion() {
		return tipoDocumentacion;
	}
	public void setTipoDocumentacion(final Tipodoc tipoDocumentacion) {
		this.tipoDocumentacion = tipoDocumentacion;
	}

	/**
	 * Stores the text as given. It is parsed only when getDateFechaNacimiento is called.
	 */
	public void setFechaNacimiento(final String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}
	/**
	 * The date of birth, written in the volante as yyyy-MM-dd (xs:date), or null when it is
	 * missing or not a date.
	 */
	public Date getDateFechaNacimiento() {
		// A new formatter on each call, because SimpleDateFormat keeps state while parsing and
		// must not be shared by concurrent requests.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing makes "1990-02-30" fail and give null instead of rolling over to 2
			// March. parse(String) does not need to consume the whole text, so "1990-05-17T00:00"
			// still gives 17 May 1990.
			sdf.setLenient(false);
			return sdf.parse(fechaNacimiento);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
