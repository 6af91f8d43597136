/*
 * JPA entity for the certificados_autorizaciones table, keyed by a certificate code that callers
 * assign. It holds descriptive text, an attachment XPath and MIME type, template strings,
 * class-name strings, a boolean directo, and a many-to-many link to Procedimiento. The mapping
 * annotations (@Id, @Column, @ManyToMany) sit on getters, so JPA reads and writes state through
 * the getter/setter pairs and not through the public fields.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "certificados_autorizaciones")
public class CertificadoAutorizacion  implements Serializable{


	
	public CertificadoAutorizacion() {
		
	}

	public String codigoCertificado;
	/**
	 * Starts as an empty set so a new certificate never exposes a null collection before it is
	 * saved or loaded.
	 */
	public Set<Procedimiento> procedimientosAsociados=new HashSet<Procedimiento>();
	public String descripcion;
	public String xpathAdjunto;
	public String mimeTypeAdjunto;
	public String xmlTemplate;
	public String classDatosEspecificos;
	public String classExcelProcesador;
	public String excelTemplate;
	public String classExcelRespuestaProcesador;
	public String excelRespuestaTemplate;
	public boolean directo;
	
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}
	public String getXpathAdjunto() {
		return xpathAdjunto;
	}
	public void setXpathAdjunto(final String xpathAdjunto) {
		this.xpathAdjunto = xpathAdjunto;
	}
	public String getMimeTypeAdjunto() {
		return mimeTypeAdjunto;
	}
	public void setMimeTypeAdjunto(final String mimeTypeAdjunto) {
		this.mimeTypeAdjunto = mimeTypeAdjunto;
	}
	public String getXmlTemplate() {
		return xmlTemplate;
	}
	public void setXmlTemplate(final String xmlTemplate) {
		this.xmlTemplate = xmlTemplate;
	}
	
	public String getClassDatosEspecificos() {
		return classDatosEspecificos;
	}
	public void setClassDatosEspecificos(final String classDatosEspecificos) {
		this.classDatosEspecificos = classDatosEspecificos;
	}
	public String getClassExcelProcesador() {
		return classExcelProcesador;
	}
	public void setClassExcelProcesador(final String classExcelProcesador) {
		this.classExcelProcesador = classExcelProcesador;
	}
	public String getExcelTemplate() {
		return excelTemplate;
	}
	public void setExcelTemplate(final String excelTemplate) {
		this.excelTemplate = excelTemplate;
	}
	
	
public boolean getDirecto() {
		return directo;
	}
	public void setDirecto(final boolean directo) {
		this.directo = directo;
	}
	
	public String getClassExcelRespuestaProcesador() {
		return classExcelRespuestaProcesador;
	}
	public void setClassExcelRespuestaProcesador(
			final String classExcelRespuestaProcesador) {
		this.classExcelRespuestaProcesador = classExcelRespuestaProcesador;
	}
	public String getExcelRespuestaTemplate() {
		return excelRespuestaTemplate;
	}
	public void setExcelRespuestaTemplate(final String excelRespuestaTemplate) {
		this.excelRespuestaTemplate = excelRespuestaTemplate;
	}

	
	/**
	 * This is the inverse side of the relation, owned by Procedimiento's certificadosAsociados
	 * property, so adding to this set alone writes nothing to the join table; the owning side must
	 * change too.
	 */
	@ManyToMany(mappedBy = "certificadosAsociados")
	public Set<Procedimiento> getProcedimientosAsociados() {
		return procedimientosAsociados;
	}
	public void setProcedimientosAsociados(
			final Set<Procedimiento> procedimientosAsociados) {
		this.procedimientosAsociados = procedimientosAsociados;
	}

	
	/**
	 * Identifier property, mapped explicitly to the CODIGO_CERTIFICADO column. The code is
	 * assigned by the callers.
	 */
	@Id
	@Column(name="CODIGO_CERTIFICADO")
	public String getCodigoCertificado() {
		// The code is not generated, so it must be set before the entity is persisted.
		return codigoCertificado;
	}
	public void setCodigoCertificado(final String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}
	/**
	 * Uses Object's identity hash, consistent with equals below.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Equality is object identity, so two instances carrying the same codigoCertificado count as
	 * different elements in a HashSet.
	 */
	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	
	
	

}
