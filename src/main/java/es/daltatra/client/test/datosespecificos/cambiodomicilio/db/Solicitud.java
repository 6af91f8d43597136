/*
 * Hibernate-mapped row of the SOLICITUDES table: one field per value, plus a set of Entidad
 * objects and a few description and error fields. SolicitudDAO finds it by ncodsolicitud or
 * idpeticion and stores it with saveOrUpdate. SolicitudEnt rows pair an ncodsolicitud with an
 * ncodentidad and carry their own scodestado and error text. Equality is object identity.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.db;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Table;

@Entity
@Table(name = "SOLICITUDES")
public class Solicitud implements Serializable {

	/**
	 * Distinct from idpeticion below, which differs only in case. The two are set and read
	 * independently, and SolicitudDAO.getByIdPeticion filters on idpeticion, not on this one.
	 */
	private String idPeticion;
	/**
	 * A String, unlike the long idsolicitud below; the two are separate values.
	 */
	private String idSolicitud;

	/**
	 * Key used by SolicitudDAO.getById and shared by value with SolicitudEnt.ncodsolicitud. Its
	 * mapping is on the getter.
	 */
	private long ncodsolicitud;

	/**
	 * Plain long matching Tipodoc.ntipodoc, not an object reference. TipoDocDAO.getById loads the
	 * matching Tipodoc from it.
	 */
	private long ntipodoc;

	private String sdocumento;
	
	/**
	 * Held as a String despite the n prefix used by long fields such as ntipodoc, so any leading
	 * zeros are kept as given.
	 */
	private String ncodprovincia;
	
	private String ncodmunicipio;

	private long idsolicitud;

	private Date dfecnacimiento;

	private String snombre;


	private String sapellido1;


	private String sapellido2;


	private String sdestipovia;


	private String snombrevia;


	private String snumero;


	private String sbloque;


	private String sportal;


	private String sescalera;


	private String splanta;


	private String spuerta;


	private String stipolocal;


	private String scodpostal;


	private String skilometro;


	private String shectometro;


	private Date dfecalta;

	private String idtransaccion;

	/**
	 * SolicitudDAO.getByIdPeticion matches this field with an equality test, so the stored text
	 * must equal the search text exactly.
	 */
	private String idpeticion;


	/**
	 * Status held as a String here, whereas Entidad keeps its ncodestado as a long.
	 */
	private String scodestado;


	private String volante;


	private String ncodunidadpoblacional;


	private String ncodprovincianacimiento;


	private String ncodmunicipionacimiento;


	private String ssexo;


	private String semail;


	private String stelefonomovil;


	private String ncodtipovia;


	private String codigonacionalidad;

	private String descNacionalidad;

	/**
	 * Kept as a String, unlike the Date fields dfecnacimiento and dfecalta, so its format is
	 * whatever the caller supplies.
	 */
	private String fechaTER;
	
	private String ncodpaisnacimiento;
	
	/**
	 * Descriptions carried alongside the codes. Nothing in this class derives them from
	 * ncodmunicipio or ncodprovincia.
	 */
	private String descMunicipio;
	private String descProvincia;
	/**
	 * Counterpart of SolicitudEnt.sliteralerror, but held once per Solicitud rather than per
	 * Solicitud and Entidad pair.
	 */
	private String literalError;

	public String getDescMunicipio() {
		return descMunicipio;
	}

	public void setDescMunicipio(String descMunicipio) {
		this.descMunicipio = descMunicipio;
	}

	public String getDescProvincia() {
		return descProvincia;
	}

	public void setDescProvincia(String descProvincia) {
		this.descProvincia = descProvincia;
	}

	public String getNcodpaisnacimiento() {
		return ncodpaisnacimiento;
	}

	public void setNcodpaisnacimiento(String ncodpaisnacimiento) {
		this.ncodpaisnacimiento = ncodpaisnacimiento;
	}

	public String getFechaTER() {
		return fechaTER;
	}

	public void setFechaTER(String fechaTER) {
		this.fechaTER = fechaTER;
	}

	public String getDescNacionalidad() {
		return descNacionalidad;
	}

	public void setDescNacionalidad(String descNacionalidad) {
		this.descNacionalidad = descNacionalidad;
	}

	/**
	 * Declared among the accessors and null until setEntidades assigns a set. Because Entidad
	 * equality is identity, the set can hold two instances of the same row.
	 */
	private Set<Entidad> entidades;

	public String getLiteralError() {
		return literalError;
	}

	public void setLiteralError(String literalError) {
		this.literalError = literalError;
	}

	public Solicitud() {
	}

	/**
	 * Reads idPeticion; getIdpeticion further down reads the other field.
	 */
	public String getIdPeticion() {
		return idPeticion;
	}

	@GeneratedValue
	@Column(name = "NCODENTIDAD")
	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	public String getIdSolicitud() {
		return idSolicitud;
	}

	public void setIdSolicitud(String idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public String getScodestado() {
		return scodestado;
	}

	public void setScodestado(String scodestado) {
		this.scodestado = scodestado;
	}

	/**
	 * Key mapped to NCODSOLICITUD. A new instance holds 0 until a value is set.
	 */
	@GeneratedValue
	@Column(name = "NCODSOLICITUD")
	public long getNcodsolicitud() {
		return ncodsolicitud;
	}

	public void setNcodsolicitud(long ncodsolicitud) {
		this.ncodsolicitud = ncodsolicitud;
	}

	public long getNtipodoc() {
		return ntipodoc;
	}

	public void setNtipodoc(long ntipodoc) {
		this.ntipodoc = ntipodoc;
	}

	public String getSdocumento() {
		return sdocumento;
	}

	public void setSdocumento(String sdocumento) {
		this.sdocumento = sdocumento;
	}

	/**
	 * Returns the long idsolicitud, not the String idSolicitud returned by getIdSolicitud.
	 */
	public long getIdsolicitud() {
		return idsolicitud;
	}

	public void setIdsolicitud(long idsolicitud) {
		this.idsolicitud = idsolicitud;
	}

	public Date getDfecnacimiento() {
		return dfecnacimiento;
	}

	/**
	 * Stores the Date reference as passed, so later changes to that Date object show here too.
	 */
	public void setDfecnacimiento(Date dfecnacimiento) {
		this.dfecnacimiento = dfecnacimiento;
	}

	public String getSnombre() {
		return snombre;
	}

	public void setSnombre(String snombre) {
		this.snombre = snombre;
	}

	public String getSapellido1() {
		return sapellido1;
	}

	public void setSapellido1(String sapellido1) {
		this.sapellido1 = sapellido1;
	}

	public String getSapellido2() {
		return sapellido2;
	}

	public void setSapellido2(String sapellido2) {
		this.sapellido2 = sapellido2;
	}

	public String getSdestipovia() {
		return sdestipovia;
	}

	public void setSdestipovia(String sdestipovia) {
		this.sdestipovia = sdestipovia;
	}

	public String getSnombrevia() {
		return snombrevia;
	}

	public void setSnombrevia(String snombrevia) {
		this.snombrevia = snombrevia;
	}

	public String getSnumero() {
		return snumero;
	}

	public void setSnumero(String snumero) {
		this.snumero = snumero;
	}

	public String getSbloque() {
		return sbloque;
	}

	public void setSbloque(String sbloque) {
		this.sbloque = sbloque;
	}

	public String getSportal() {
		return sportal;
	}

	public void setSportal(String sportal) {
		this.sportal = sportal;
	}

	public String getSescalera() {
		return sescalera;
	}

	public void setSescalera(String sescalera) {
		this.sescalera = sescalera;
	}

	public String getSplanta() {
		return splanta;
	}

	public void setSplanta(String splanta) {
		this.splanta = splanta;
	}

	public String getSpuerta() {
		return spuerta;
	}

	public void setSpuerta(String spuerta) {
		this.spuerta = spuerta;
	}

	public String getStipolocal() {
		return stipolocal;
	}

	public void setStipolocal(String stipolocal) {
		this.stipolocal = stipolocal;
	}

	public String getScodpostal() {
		return scodpostal;
	}

	public void setScodpostal(String scodpostal) {
		this.scodpostal = scodpostal;
	}

	public String getSkilometro() {
		return skilometro;
	}

	public void setSkilometro(String skilometro) {
		this.skilometro = skilometro;
	}

	public String getShectometro() {
		return shectometro;
	}

	public void setShectometro(String shectometro) {
		this.shectometro = shectometro;
	}

	public Date getDfecalta() {
		return dfecalta;
	}

	public void setDfecalta(Date dfecalta) {
		this.dfecalta = dfecalta;
	}

	public String getIdtransaccion() {
		return idtransaccion;
	}

	public void setIdtransaccion(String idtransaccion) {
		this.idtransaccion = idtransaccion;
	}

	/**
	 * Reads idpeticion, the field SolicitudDAO.getByIdPeticion queries.
	 */
	public String getIdpeticion() {
		return idpeticion;
	}

	public void setIdpeticion(String idpeticion) {
		this.idpeticion = idpeticion;
	}

	public String getVolante() {
		return volante;
	}

	public void setVolante(String volante) {
		this.volante = volante;
	}

	public String getNcodunidadpoblacional() {
		return ncodunidadpoblacional;
	}

	public void setNcodunidadpoblacional(String ncodunidadpoblacional) {
		this.ncodunidadpoblacional = ncodunidadpoblacional;
	}

	public String getNcodprovincia() {
		return ncodprovincia;
	}

	public void setNcodprovincia(String ncodprovincia) {
		this.ncodprovincia = ncodprovincia;
	}

	public String getNcodmunicipio() {
		return ncodmunicipio;
	}

	public void setNcodmunicipio(String ncodmunicipio) {
		this.ncodmunicipio = ncodmunicipio;
	}

	public String getNcodprovincianacimiento() {
		return ncodprovincianacimiento;
	}

	public void setNcodprovincianacimiento(String ncodprovincianacimiento) {
		this.ncodprovincianacimiento = ncodprovincianacimiento;
	}

	public String getNcodmunicipionacimiento() {
		return ncodmunicipionacimiento;
	}

	public void setNcodmunicipionacimiento(String ncodmunicipionacimiento) {
		this.ncodmunicipionacimiento = ncodmunicipionacimiento;
	}

	public String getSsexo() {
		return ssexo;
	}

	public void setSsexo(String ssexo) {
		this.ssexo = ssexo;
	}

	public String getSemail() {
		return semail;
	}

	public void setSemail(String semail) {
		this.semail = semail;
	}

	public String getStelefonomovil() {
		return stelefonomovil;
	}

	public void setStelefonomovil(String stelefonomovil) {
		this.stelefonomovil = stelefonomovil;
	}

	public String getNcodtipovia() {
		return ncodtipovia;
	}

	public void setNcodtipovia(String ncodtipovia) {
		this.ncodtipovia = ncodtipovia;
	}

	public String getCodigonacionalidad() {
		return codigonacionalidad;
	}

	public void setCodigonacionalidad(String codigonacionalidad) {
		this.codigonacionalidad = codigonacionalidad;
	}

	/**
	 * Returns the stored set itself, so changes made through it reach this object.
	 */
	public Set<Entidad> getEntidades() {
		return entidades;
	}

	public void setEntidades(Set<Entidad> entidades) {
		this.entidades = entidades;
	}

	/**
	 * Both keep Object identity, so two loads of the same row are not equal.
	 */
	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
