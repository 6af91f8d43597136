/*
 * Renders an in-memory A4 PDF summarising a change-of-address request read from a Solicitud. It
 * contains a header with organismo and unidad, the request code and timestamp, the applicant and
 * address, and one row per Entidad with its logo and names. Descriptions come straight from
 * Solicitud getters, and there are no check marks, declaration or date line. Layout helpers and
 * the fields path_img, data and entidades come from PDFMaker. Each PdfPTable is filled and then
 * added to the Document in page order.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFJustificanteMaker extends PDFMaker {
	private static final Log log = LogFactory.getLog(PDFJustificanteMaker.class);
	
	public PDFJustificanteMaker(String path,Solicitud data, String organismo,String unidad,List<Entidad> entidades) {
		super(path, data,organismo,unidad,entidades);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public ByteArrayOutputStream makePdf() throws ScspException {
		Document document = new Document(PageSize.A4);
		// The cast sits outside the try, so an exception here is not wrapped in ScspException.
		Solicitud solicitud=(Solicitud)data;
		
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PdfWriter.getInstance(document, baos);
			document.open();
						
			Image img_separador=createImagen(path_img + IMG_SEPARADOR);			
			Image img_vineta=createImagen(path_img + IMG_NUMERACION);
			
			// Cabecera
			PdfPTable table = new PdfPTable(1);
			table.setWidthPercentage(80);
			String title="Servicio de Comunicación del Cambio de Domicilio";
			title+="\n"+organismo;
			title+="\n"+unidad;
			setText(document,table,title,true,new Color(0x404040),new Color(0xE6EBEB),14);
			
			Paragraph paragraph = new Paragraph();
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			// Four blank cells are added to the header table before it goes into the document,
			// giving more space under the header than the authorisation PDF's single blank cell.
			setCeldaBlanca(table);
			setCeldaBlanca(table);
			setCeldaBlanca(table);
			setCeldaBlanca(table);
			
			document.add(table);
			
			// Titulo Datos de la Solicitud
			createTitulo(document,"  Datos de la Solicitud",img_vineta);		
			// In this 30-column table each label takes 10 columns and each value 20, one pair per
			// row.
			table = new PdfPTable(30);
			table.setWidthPercentage(90);	
			
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
						
			setSubtitulo(table," ",10);
			setValor(table," ",20,true);
			
			setSubtitulo(table,"Código de la Solicitud:",10);
			// Appending "" turns the request code into the String that setValor takes.
			setValor(table,solicitud.getNcodsolicitud()+"",20,true);
			
			setSubtitulo(table,"Fecha de la Solicitud:",10);
			// The request timestamp adds hours and minutes in 24-hour form to the day-month-year
			// pattern used for the birth date below.
			String fechaAlta=DateUtils.dateToString(solicitud.getDfecalta(), "dd-MM-yyyy HH:mm");
			setValor(table,fechaAlta,20,true);
			
			setCeldaBlanca(table); //Gap
			
	    	document.add(table);
	    	//Gap
			setCeldaBlanca(table);
			// Titulo Solicitante
			createTitulo(document,"  Datos de la Persona Solicitante",img_vineta);
						
			// Row widths add up to 100: 20+30 twice per row, and 20+80 for Sexo.
			table = new PdfPTable(100);
			table.setWidthPercentage(90);
			
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
						
			setSubtitulo(table," ",50);
			setValor(table," ",50,true);
						
			setSubtitulo(table,"NIF/NIE:",20);
			setValor(table,solicitud.getSdocumento(),30,true);

			setSubtitulo(table,"Nombre:",20);
			setValor(table,solicitud.getSnombre(),30,true);
			
			setSubtitulo(table,"Primer apellido:",20);
			// Surnames are printed as returned by the Solicitud, without the particle prefix the
			// authorisation PDF adds.
			setValor(table,solicitud.getSapellido1(),30,true);
			
			setSubtitulo(table,"Segundo apellido:",20);
			setValor(table,solicitud.getSapellido2(),30,true);
			
			setSubtitulo(table,"Fecha Nacimiento:",20);
			String fechaNacimiento=DateUtils.dateToString(solicitud.getDfecnacimiento(), "dd-MM-yyyy");
			setValor(table,fechaNacimiento,30,true);
			
			setSubtitulo(table,"Nacionalidad:",20);
			setValor(table,solicitud.getDescNacionalidad(),30,true);

			setSubtitulo(table,"Sexo:",20);
			setValor(table,solicitud.getSsexo(),80,true);
			
			document.add(table);
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			// Datos del domicilio a comunicar
			createTitulo(document, "  Datos del Domicilio a Comunicar",img_vineta);
									
			table = new PdfPTable(30);
			table.setWidthPercentage(90);					
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
			
			setSubtitulo(table," ",10);
			setValor(table," ",20,true);
			
			// A 5-column label plus a 25-column value fills the 30 columns; the address is the
			// only value here passed false.
			setSubtitulo(table,"Dirección:",5);
			String direccion=this.getDireccion(solicitud);
			setValor(table,direccion,25,false);
			
			setSubtitulo(table,"Código Postal:",5);
			setValor(table,solicitud.getScodpostal(),25,true);									
			document.add(table);
			
			table = new PdfPTable(100);
			table.setWidthPercentage(90);
			
			setSubtitulo(table,"Municipio:",20);
			setValor(table,solicitud.getDescMunicipio(),30,true);
			
			setSubtitulo(table,"Provincia:",20);
			setValor(table,solicitud.getDescProvincia(),30,true);
										
			document.add(table);
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			
			
			createTitulo(document,"  Entidades a las que se Comunicará el Cambio de Domicilio",img_vineta);
						
			table = new PdfPTable(30);
			table.setWidthPercentage(90);		
			
			// Unlike the earlier sections, the blank cell here comes after the spacer row rather
			// than before it.
			setSeparador(table,img_separador);
			
			setSubtitulo(table," ",10);
			setValor(table," ",20,true);
			
			setCeldaBlanca(table);
			
			document.add(table);
			
			//Entidades
			table = new PdfPTable(30);
			table.setWidthPercentage(50);			
			// Each entity gets its logo, a 10/20 name and description pair, and a borderless,
			// 10-point-high spacer spanning 30 columns; an empty list leaves this table with no
			// cells.
			for(Entidad entidad:entidades){
				
				Image image=createImagen(path_img+entidad.getSimgpath());
				setImage(table,image,70,70);				
				setSubtitulo(table,entidad.getSentidad(),10);
				setValor(table,entidad.getSdesentidad(),20,true);
				
				PdfPCell cell = new PdfPCell();
				cell.setBorder(PdfPCell.NO_BORDER);			
				cell.setFixedHeight(10);
				cell.setColspan(30);
				table.addCell(cell);
			}
			document.add(table);
			
			// Closing finishes the PDF in baos; only then are its bytes copied to the returned
			// stream.
			document.close();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			baos.writeTo(out);
		    out.flush();
		    return out;
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("Error in " + this.getClass().getName() + '\n' + e);
			String msg="Error en la generación del justificante ";
			String[] args={msg};
			throw ScspException.getScspException(e, "0502", args);
		}
	}
}
