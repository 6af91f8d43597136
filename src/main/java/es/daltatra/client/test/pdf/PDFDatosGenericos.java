/*
 * Writes the generic part of a transmission into the PDF: a 'Solicitud' section with request,
 * transmission, issuer and requester details, then a personal-data section for the holder when one
 * is present. Each row is a label cell plus a value cell whose widths add up to the table's column
 * count: 10+20 in the 30-column table, and 10+90 or 20+80 in the 100-column one. The finalidad
 * string can carry procedure, case file and purpose separated by '#::#'. The private helpers split
 * it when the dedicated fields are absent.
 */
package es.daltatra.client.test.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPTable;

import es.daltatra.bean.common.Procedimiento;
import es.daltatra.bean.common.Solicitante;
import es.daltatra.bean.common.Titular;
import es.daltatra.bean.common.TransmisionDatos;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFDatosGenericos {

	private static final Log log =	LogFactory.getLog(PDFDatosGenericos.class);


	
	public Document addDatosGenericos(Document document,
			TransmisionDatos solicitud,String idpeticion) throws BadElementException, 
	MalformedURLException, DocumentException, IOException {
		PDFUtilities.createTitulo(document, " Solicitud", PDFUtilities.getVinieta());

		// Thirty columns, so each setSubtitulo(10) plus setValor(20) pair fills one row.
		PdfPTable table=new PdfPTable(30);
		table.setWidthPercentage(90f);
		PDFUtilities.setSeparador(table, PDFUtilities.getSeparador());
		PDFUtilities.setSubtitulo(table, " Identificador de la petición: ", 10,Color.DARK_GRAY);
		PDFUtilities.setValor(table, idpeticion,20, true);
		PDFUtilities.setSubtitulo(table, " Identificador de la solicitud: ", 10,Color.DARK_GRAY);
		PDFUtilities.setValor(table, solicitud.getDatosGenericos().getTransmision().getIdSolicitud(), 20, true);
		PDFUtilities.setSubtitulo(table, " Identificador de la transmisión: ", 10,Color.DARK_GRAY);
		PDFUtilities.setValor(table, solicitud.getDatosGenericos().getTransmision().getIdTransmision(), 20, true);
		PDFUtilities.setSubtitulo(table, " Fecha de la solicitud: ", 10,Color.DARK_GRAY);
		PDFUtilities.setValor(table, solicitud.getDatosGenericos().getTransmision().getFechaGeneracion(), 20, true);
		
		PDFUtilities.setSubtitulo(table, " Emisor: ", 10,Color.DARK_GRAY);
		PDFUtilities.setValor(table, solicitud.getDatosGenericos().getEmisor().getNifEmisor()+" - "+solicitud.getDatosGenericos().getEmisor().getNombreEmisor(), 20, true);
		// Requester rows go into the same table before it is added to the document.
		this.setSolicitante(table, solicitud);
		document.add(table);
		
		// Spacing between the request table and the holder section.
		PDFUtilities.insertarLineasBlancas(table, document);
		this.setTitular(document, solicitud);
		return document;
	}


	private void setSolicitante(PdfPTable table,TransmisionDatos solicitud) throws BadElementException, 
	MalformedURLException, DocumentException, IOException{
		// solicitante and its consentimiento are used without null checks; funcionario is the only
		// part treated as optional.
		Solicitante solicitante=solicitud.getDatosGenericos().getSolicitante();
		PDFUtilities.setSubtitulo(table, " Solicitante: ", 10,Color.DARK_GRAY);
		
			PDFUtilities.setValor(table,solicitante.getIdentificadorSolicitante()+" - "+solicitante.getNombreSolicitante(), 20, true);
			PDFUtilities.setSubtitulo(table, " Unidad Tramitadora: ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table,getUnidadTramitadora(solicitante.getNombreSolicitante(),solicitante.getUnidadTramitadora()), 20, true);
			
			// The civil-servant row is written only when one is given.
			if (solicitante.getFuncionario()!=null) {
				PDFUtilities.setSubtitulo(table, " Funcionario: ", 10,Color.DARK_GRAY);
				PDFUtilities.setValor(table, solicitante.getFuncionario().getNifFuncionario()+" - "+solicitante.getFuncionario().getNombreCompletoFuncionario(), 20, true);
			}

			PDFUtilities.setSubtitulo(table, " Procedimiento: ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table, getProcedimiento(solicitante.getFinalidad(),solicitante.getProcedimiento()), 20, true);
			
			PDFUtilities.setSubtitulo(table, " Expediente: ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table, getExpediente(solicitante.getFinalidad(),solicitante.getIdExpediente()), 20, true);
		
			PDFUtilities.setSubtitulo(table, " Finalidad: ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table, getFinalidad(solicitante.getFinalidad()), 20, true);
			
			PDFUtilities.setSubtitulo(table, " Consentimiento: ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table, solicitante.getConsentimiento().toString(), 20, true);

			
			
			
			
	}
	
	/**
	 * Prefers the explicit unit. Otherwise it takes the text after the last '-' of the requester
	 * name, so 'Consejeria-Registro' gives 'Registro'. A name with no '-' comes back whole,
	 * because lastIndexOf returns -1 and substring(0) is the full string. The catch returns a
	 * single space, for example when the name is null.
	 */
	private String getUnidadTramitadora(String nombreSolicitante,String unidad){
		if (unidad!=null) return unidad;
		
		try {
			int ini=nombreSolicitante.lastIndexOf("-");
			return nombreSolicitante.substring(ini+1);
		}catch(Exception e) {
			log.error("El nombre de solicitante  no posee la estructura esperada, no se puede la unidad tramitadora");
			return " ";
		}
		
		
	}


	/**
	 * Falls back to the text between the first and last '#::#'. For 'P01#::#EXP7#::#Becas', ini is
	 * 3 and fin is 11, so substring(7,11) gives 'EXP7'. With one marker or none the start index
	 * passes the end, substring throws and the whole finalidad is returned.
	 */
	private String getExpediente(String finalidad,String idexpediente) {
		if (idexpediente!=null) return idexpediente;
		int fin=finalidad.lastIndexOf("#::#");
		int ini=finalidad.indexOf("#::#");
		try {
			return finalidad.substring(ini+"#::#".length(),fin);
		}catch(Exception e) {
			log.error("La finalidad  no posee la estructura esperada, no se puede recuperar el expediente");
			return finalidad;
		}

	}




	/**
	 * Returns the part after the last '#::#' ('Becas' in the example above), or the whole string
	 * when there is no marker.
	 */
	private String getFinalidad(String finalidad) {
		
		if (finalidad.contains("#::#")){
			int ini=finalidad.lastIndexOf("#::#");
			try {
				return finalidad.substring(ini+"#::#".length());
			}catch(Exception e) {
				log.error("La finalidad  no posee la estructura esperada.");
				return finalidad;
			}
		}
		else return finalidad;
		

	}
	
	/**
	 * A '#::#' in finalidad takes precedence over the procedimiento object, and the text before
	 * the first marker ('P01') is returned. Otherwise the procedure name is used, or an empty
	 * string when there is no procedure.
	 */
	private String getProcedimiento(String finalidad,Procedimiento procedimiento) {
		if (finalidad.contains("#::#")){
			int ini=finalidad.indexOf("#::#");
			try {
				return finalidad.substring(0,ini);
			}catch(Exception e) {
				log.error("El campo finalidad  no posee la estructura esperada, por lo que no se puede recuperar el codigo de procedimiento");
				return finalidad;				
			}
		}
		if (procedimiento==null) {
			log.error("No se ha podido recuperar el procedimiento de la respuesta");
			return "";
		}
		return procedimiento.getNombreProcedimiento();
	}




	/**
	 * The whole personal-data section is omitted when there is no titular.
	 */
	private void setTitular(Document document,TransmisionDatos solicitud) throws BadElementException, 
	MalformedURLException, DocumentException, IOException{
		Titular titular=solicitud.getDatosGenericos().getTitular();
		if (titular!=null) {
			PDFUtilities.createTitulo(document, " Datos Personales", PDFUtilities.getVinieta());
			PdfPTable table=new PdfPTable(100);
			table.setWidthPercentage(90f);
			PDFUtilities.setSeparador(table, PDFUtilities.getSeparador());
			PDFUtilities.setCeldaBlanca(table);
			// A blank 50+50 row as spacing below the separator.
			PDFUtilities.setSubtitulo(table, " ", 50,Color.DARK_GRAY);
			PDFUtilities.setValor(table, " ", 50, true);
			PDFUtilities.setSubtitulo(table, " "+titular.getTipoDocumentacion().toString()+": ", 10,Color.DARK_GRAY);
			PDFUtilities.setValor(table,titular.getDocumentacion(), 90, true);
			
			PDFUtilities.setSubtitulo(table, " Nombre: ", 10,Color.DARK_GRAY);
			String nombreTitularCompleto=titular.getNombreCompleto();
			String nombre=titular.getNombre();
			String ap1=titular.getApellido1();
			String ap2=titular.getApellido2();
			// Without a given name, the full name is printed in one 90-wide cell; otherwise the
			// given name is printed, then each non-empty surname in its own 20+80 row.
			if (nombre==null) 
				PDFUtilities.setValor(table,nombreTitularCompleto, 90, true);
			else {
				PDFUtilities.setValor(table,nombre, 90, true);
				if (ap1!=null&&!ap1.equals("")) {
					PDFUtilities.setSubtitulo(table, " Primer Apellido: ", 20,Color.DARK_GRAY);
					PDFUtilities.setValor(table, ap1, 80, true);
				}
				if (ap2!=null&&!ap2.equals("")) {
					PDFUtilities.setSubtitulo(table, " Segundo Apellido: ", 20,Color.DARK_GRAY);
					PDFUtilities.setValor(table, ap2, 80, true);					
				}
				
			}
			
			document.add(table);
		}
		
		
	}
	
	
	
	

}
