/*
 * Renders a change-of-address authorisation as an in-memory A4 PDF. It lays out a header with
 * organismo and unidad, the applicant's details read from a VolanteEmpadronamiento, and the
 * address to be notified. Then come one row per Entidad with a check mark and logo, a declaration,
 * and a place-and-date line for signing. The fields and layout helpers it uses, such as path_img,
 * data, entidades, setSubtitulo and setValor, come from PDFMaker. makePdf fills one PdfPTable
 * after another and adds each to the Document, so the order of add calls is the page order.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.VolanteEmpadronamiento;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFAutorizacionMaker extends PDFMaker{
	private static final Log log = LogFactory.getLog(PDFAutorizacionMaker.class);
	
	/**
	 * Image file name, appended to path_img to load each entity's check mark.
	 */
	private String PATH_CHECK="check.JPG";
	
	public PDFAutorizacionMaker(String path, VolanteEmpadronamiento data, String organismo,String unidad,List<Entidad> entidades) {
		super(path, data, organismo,unidad,entidades);		
	}

	@SuppressWarnings("static-access")
	@Override
	public ByteArrayOutputStream makePdf() throws ScspException {
		// The writer below streams this document into baos; the document must be opened before any
		// add and closed before the bytes are read.
		Document document = new Document(PageSize.A4);
		try{			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			PdfWriter.getInstance(document, baos);
			
			document.open();
			
			Image img_separador=createImagen(path_img+IMG_SEPARADOR);			
			Image img_vineta=createImagen(path_img+IMG_NUMERACION);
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
			
			setCeldaBlanca(table);
			document.add(table);
			
			VolanteEmpadronamiento volante=(VolanteEmpadronamiento)data;
			
			//Gap	
			setCeldaBlanca(table);
			
			// Titulo Solicitante
			createTitulo(document,"  Datos del Solicitante",img_vineta);
						
			// In this 100-column table the width arguments of each row add up to 100: two
			// label/value pairs of 20 and 30, or the Sexo row of 20 plus 80.
			table = new PdfPTable(100);
			table.setWidthPercentage(90);
			
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
						
			setSubtitulo(table," ",50);
			setValor(table," ",50,true);
						
			setSubtitulo(table,"NIF/NIE:",20);
			setValor(table,volante.getDocumentacion(),30,true);

			setSubtitulo(table,"Nombre:",20);
			setValor(table,volante.getNombre(),30,true);
			
			setSubtitulo(table,"Primer apellido:",20);
			String apellido1=volante.getApellido1();
			// A non-empty particle is prefixed with one space, e.g. particle "de" and surname
			// "Castro" give "de Castro"; a null or empty particle leaves the surname unchanged.
			if(volante.getParticulaApellido1()!=null && !volante.getParticulaApellido1().equals("")){
				apellido1=volante.getParticulaApellido1()+" "+apellido1;
			}			
			setValor(table,apellido1,30,true);
			
			String apellido2=volante.getApellido2();
			if(volante.getParticulaApellido2()!=null && !volante.getParticulaApellido2().equals("")){
				apellido2=volante.getParticulaApellido2()+" "+apellido2;
			}
			setSubtitulo(table,"Segundo apellido:",20);
			setValor(table,apellido2,30,true);
			
			setSubtitulo(table,"Fecha Nacimiento:",20);
			// The birth date is printed day first with dashes, e.g. 05-03-1980.
			setValor(table,DateUtils.dateToString(volante.getDateFechaNacimiento(), "dd-MM-yyyy"),30,true);
			
			
			setSubtitulo(table,"Nacionalidad:",20);
			setValor(table,volante.getNacionalidad().getDescripcion(),30,true);

			setSubtitulo(table,"Sexo:",20);
			setValor(table,volante.getSexo(),80,true);
			
			document.add(table);
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			// Datos del domicilio a comunicar
			createTitulo(document,"  Datos del Domicilio a Comunicar",img_vineta);
									
			// This 30-column table gives 5 columns to each label and 25 to each value, after a
			// blank 10/20 row.
			table = new PdfPTable(30);
			table.setWidthPercentage(90);					
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
			
			setSubtitulo(table," ",10);
			setValor(table," ",20,true);
			
			setSubtitulo(table,"Dirección:",5);
			String direccion=this.getDireccion(volante);
			// The address is the only value in this section passed false as the last argument to
			// setValor.
			setValor(table,direccion,25,false);
			
			setSubtitulo(table,"Código Postal:",5);
			setValor(table,volante.getCodPostal(),25,true);									
			document.add(table);
			
			// Municipio and Provincia share one row of a separate 100-column table, 20+30 each.
			table = new PdfPTable(100);
			table.setWidthPercentage(90);
			
			setSubtitulo(table,"Municipio:",20);
			setValor(table,volante.getMunicipioResidencia().getDescripcion(),30,true);
			
			setSubtitulo(table,"Provincia:",20);
			setValor(table,volante.getProvinciaResidencia().getDescripcion(),30,true);
										
			document.add(table);
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			// Entidades a las que se comunica el cambio
			createTitulo(document,"  Entidades a las que se Comunicará el Cambio de Domicilio",img_vineta);
									
			table = new PdfPTable(30);
			table.setWidthPercentage(90);					
			//separador
			setSeparador(table,img_separador);
			//Gap			
			setCeldaBlanca(table);
			
			setSubtitulo(table," ",10);
			setValor(table," ",20,true);
			
			document.add(table);
			
			
			// Each entity's cells end with a borderless, 10-point-high spacer spanning all 30
			// columns; an empty entity list adds this table with no cells.
			table = new PdfPTable(30);
			table.setWidthPercentage(50);			
			for(Entidad entidad:entidades){
				
				// A new check image is loaded and rotated 180 degrees for every entity, so each
				// row gets its own Image instance.
				Image imagenCheck=createImagen(path_img+this.PATH_CHECK);
				imagenCheck.setRotationDegrees(180);
				setImage(table,imagenCheck,25,25);			
				
				setCeldaBlanca(table); //Gap
				
				setCeldaBlanca(table);
				//--Imagen
				Image imagenEntidad=createImagen(path_img+entidad.getSimgpath());
				imagenEntidad.setWidthPercentage(50);
				setImage(table,imagenEntidad,70,70);
				
				setSubtitulo(table,entidad.getSentidad(),10);
				setValor(table,entidad.getSdesentidad(),20,true);
				
				PdfPCell cell = new PdfPCell();
				cell.setBorder(PdfPCell.NO_BORDER);			
				cell.setFixedHeight(10);
				cell.setColspan(30);
				table.addCell(cell);
			}
			
			document.add(table);
			
			
			// Declarante
			table = new PdfPTable(1);
			table.setWidthPercentage(80);
			setText(document,table,"Declaro que todos los datos consignados en la presente solicitud son ciertos.",
					false,new Color(0xCA0646),new Color(0xE6EBEB),10);
			setText(document,table,"Autorizo mediante la firma del presente escrito al organismo '"+organismo+"'"
					+" a que comunique a las entidades arriba indicadas mi cambio de domicilio.",
					false,new Color(0xCA0646),new Color(0xE6EBEB),10);
			
			paragraph = new Paragraph();
			paragraph.setSpacingAfter(20);
			document.add(paragraph);
			
			// The date line uses the current system date at the moment the PDF is generated.
			Calendar calendario = Calendar.getInstance();    
			int day = calendario.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, which matches getMonth's array index: 0 gives "Enero",
			// 11 gives "Diciembre".
			int month = calendario.get(Calendar.MONTH);
			int anyo = calendario.get(Calendar.YEAR);			
			setText(document,table,"En___________________, a "+day+" de "+this.getMonth(month)+" de "+anyo,
					false,new Color(0xCA0646),new Color(0xE6EBEB),10);
			
			document.add(table);
			
			// Closing the document writes the final PDF structure into baos; its bytes are
			// complete only after this call.
			document.close();
			// The finished bytes are copied into a second stream, which is the one returned to the
			// caller.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		    baos.writeTo(out);
		    out.flush();
		    return out;
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("Error in " + this.getClass().getName() + '\n' + e);
			String msg="Error en la generación de la autorización ";
			String[] args={msg};
			throw ScspException.getScspException(e, "0502", args);
		}
	}
	
	/**
	 * Maps a zero-based month index to its Spanish name; an index outside 0..11 throws
	 * ArrayIndexOutOfBoundsException, which makePdf turns into ScspException.
	 */
	private String getMonth(int month){
		String[] monthName = {"Enero", "Febrero","Marzo", "Abril", "Mayo", "Junio","Julio", "Agosto", "Septiembre", "Octubre", "Noviembre","Diciembre" };

		return monthName[month];

	}
}
