/*
 * Serializable user record holding identity and contact data, a role, registration and removal
 * timestamps, a blocked flag, and a set of ProcedimientoCertificado pairs. The authorization
 * checks scan that set, matching on procedure code, certificate code, or both. One lookup method
 * also turns matching pairs into Procedimiento objects through a DAO bean taken from the current
 * Spring web application context. That method therefore works only inside a running web
 * application that defines a bean named dbProcedimiento, and only where Hibernate can still
 * initialize the collection.
 */
package es.daltatra.client.test.gestusers;

import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;

import org.hibernate.Hibernate;
import org.springframework.web.context.ContextLoader;

public class Usuario implements Serializable{
	

	private static final long serialVersionUID = 1L;
	/**
	 * Compared without regard to case against the role name in isAdministrador.
	 */
	private String ADMINISTRADOR="administrador";
	public final String ESTANDAR="USUARIO";
	public String nif;
	public Set<ProcedimientoCertificado> procedimientosAsociados=new HashSet<ProcedimientoCertificado>();
	private String unidadTramitadora;
	private Rol rol;
	public String nombre;
	public String apellido1;
	public String apellido2;
	public String telefono;
	public String email;
	/**
	 * Stored as a string; the getter turns null into "0", meaning not blocked.
	 */
	public  String  bloqueado;
	private Timestamp fechaAlta;
	private Timestamp fechaBaja;
	

	
	public String getUnidadTramitadora() {
		return unidadTramitadora;
	}
	public void setUnidadTramitadora(final String unidadTramitadora) {
		this.unidadTramitadora = unidadTramitadora;
	}
	public Timestamp getFechaAlta() {
		return fechaAlta;
	}
	public String getESTANDAR(){
		return ESTANDAR;
	}
	/**
	 * Timestamp.toString gives the date followed by the time; parsing with the yyyy-MM-dd pattern
	 * reads only the leading date part, so the result is just the date text, and a null timestamp
	 * yields an empty string.
	 */
	public String getFechaAltaTxt() throws ParseException {
		if (fechaAlta==null)return "";
		
		String dateTmp=fechaAlta.toString();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(dateTmp);
		return sdf.format(date);
	}
	public void setFechaAlta(final Timestamp fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public Timestamp getFechaBaja() {
		return fechaBaja;
	}
	/**
	 * Same conversion as getFechaAltaTxt: only the date part is kept, and null gives "".
	 */
	public String getFechaBajaTxt() throws ParseException {
		if (fechaBaja==null)return "";
		String dateTmp=fechaBaja.toString();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(dateTmp);
		return sdf.format(date);
	}
	public void setFechaBaja(final Timestamp fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
	
	
	@Column(name="NOMBRE")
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
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(final String telefono) {
		this.telefono = telefono;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(final String email) {
		this.email = email;
	}
	public String getBloqueado() {
		// Sin valor se considera no bloqueado
		if (bloqueado==null)
			return "0";
		return bloqueado;
	}
	public void setBloqueado(final String bloqueado) {
		this.bloqueado = bloqueado;
	}

	
	/**
	 * Requires rol and its name to be set, since the name is passed to compareToIgnoreCase; the
	 * match ignores case, so "ADMINISTRADOR" also counts.
	 */
	public boolean isAdministrador(){
		if (ADMINISTRADOR.compareToIgnoreCase(rol.getNombre())==0){
			return true;
		}
		return false;
		
	}

	
	public Rol getRol() {
		return rol;
	}

	public void setRol(final Rol rol) {
		this.rol = rol;
	}

	@Column(name="NIF")
	public String getNif() {
		return nif;
	}
	public void setNif(final String nif) {
		this.nif = nif;
	}
	
	public Set<ProcedimientoCertificado> getProcedimientosAsociados() {
		return procedimientosAsociados;
	}
	
	/**
	 * Collects the Procedimiento for every stored pair whose certificate code equals the argument,
	 * loading each one by procedure code through the DAO. The result is an empty set when nothing
	 * matches, and duplicates collapse according to Procedimiento's equality.
	 */
	public Set<Procedimiento> getProcedimientosAsociados(String certificado) throws ScspException {
		
		
			Set<Procedimiento> procsAsociados=new HashSet<Procedimiento>();
			// The DAO is looked up by bean name on each call, so this needs a current web
			// application context.
			ProcedimientoDAO daoProc = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
			
			// Forces this object and its collection to load before the loop; with lazy loading
			// this needs an open Hibernate session.
			Hibernate.initialize(this);
			Hibernate.initialize(procedimientosAsociados);
			
			for (ProcedimientoCertificado procCert:procedimientosAsociados){

				// equals is called on the stored code, so a null argument simply matches nothing.
				if (procCert.getCodigoCertificado().equals(certificado)){
					Procedimiento p=daoProc.getByCodProcedimiento(procCert.getCodProcedimiento());
					procsAsociados.add(p);

				}

			}


			return procsAsociados;
				
	}
	public void setProcedimientosAsociados(
			final Set<ProcedimientoCertificado> procedimientosAsociados) {
		this.procedimientosAsociados = procedimientosAsociados;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	/**
	 * Returns true at the first pair with this certificate code, whatever its procedure.
	 */
	public boolean isCertificadoAsociado(String codeCertificado){
		for (ProcedimientoCertificado p:procedimientosAsociados){
			if (p.getCodigoCertificado().equals(codeCertificado)){
				return true;
			}
		}
		
		return false;
		
	}

	/**
	 * Both codes must match within one pair: with pairs (P1,C1) and (P2,C2), the query (P1,C2)
	 * returns false even though both codes appear.
	 */
	public boolean isProcedimientoAutorizado(String codProc, String certificado){
		for (ProcedimientoCertificado p:procedimientosAsociados){
			if (p.getCodProcedimiento().equals(codProc) && p.getCodigoCertificado().equals(certificado)){
				return true;
			}
		}
		
		return false;
		
	}

	
	
	
}
