/*
 * Renders the DatosEspecificos XML element of a transmission into the PDF by walking its DOM
 * recursively. addDatosEspecificos hands each direct child to almacenar at depth 0. Each such
 * child becomes a section title with its own 100-column table, and deeper elements become
 * label/value rows in that table. The depth argument altura sets the indentation, decides where
 * the table is replaced and decides when it is added to the document. Text nodes are recognised by
 * the runtime class name of the Xerces deferred DOM (NODO_TEXTO), so text nodes from another DOM
 * implementation fail those checks.
 */
package es.daltatra.client.test.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPTable;

import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.exceptions.ScspException;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PDFDatosEspecificos {

	private static final Log log =
		LogFactory.getLog(PDFDatosEspecificos.class);
	

	private final int LENGTH_VARCHAR_MAX_SIZE=255; 
	/**
	 * Compared with getClass().toString() of a node; only Xerces deferred-DOM text nodes produce
	 * exactly this string.
	 */
	private static String NODO_TEXTO="class org.apache.xerces.dom.DeferredTextImpl";


	public Document addDatosEspecificos(Document document,
			TransmisionDatos solicitud) throws ScspException, DocumentException {
		
		Element doc=(Element)solicitud.getDatosEspecificos(); 
		// Used only for the blank lines inserted before each section; each top-level child writes
		// its rows into a fresh table created in almacenar.
		PdfPTable table=new PdfPTable(100);
		table.setWidthPercentage(90f);
		
		if (doc.getElementsByTagNameNS("*", "DatosEspecificos")!=null){
			NodeList datosEspecificos=doc.getChildNodes();
			for (int i=0;i<datosEspecificos.getLength();i++) {
				Node d=datosEspecificos.item(i);
				this.almacenar(document, table,d,0,solicitud.getDatosGenericos().getTransmision().getCodigoCertificado());
				
			}
		}else{
			log.error("Los datos especificos no contienen la estructura esperada");
		}
		return document;
	}
	
	
	/**
	 * Writes node d and then its subtree, with altura being the depth below DatosEspecificos.
	 * Example: for <Estado><Codigo>00</Codigo></Estado>, Estado at depth 0 gets a title and a new
	 * table. Codigo at depth 1 gets a 30-wide label 'Codigo: ' with no indentation. Its text child
	 * at depth 2 adds '00' in a 70-wide cell, and back in the Estado call the finished table is
	 * added to the PDF.
	 */
	public void almacenar(Document pdf, PdfPTable table,Node d,int altura,String codigoCertificado)  throws ScspException, DocumentException {
		NodeList nodos=d.getChildNodes();
		boolean nodoText=false;
		try {
			
			// Stops at elements with no children or with a single blank child, so empty or
			// whitespace-only tags print no label.
			if (!isUltimoNivelPintable(d)) 
				return;
				
			
			if (d.getNodeName().equals("#text")||d.getNodeName().equals("#texts")){
				if (d.getNodeValue()!=null ) {
					String valor=d.getNodeValue();									
					if (valor.length()<=LENGTH_VARCHAR_MAX_SIZE) {
						// no synonym lookup is done, the original value is kept
						String sinonimo=null;
						if (sinonimo!=null) valor=sinonimo;
					}
					if (valor.trim().length()>0)
					PDFUtilities.setValor(table,valor,70,false);
					// Marks this call as a text node, so the check at the end does not add the
					// table to the document for it.
					nodoText=true;
				}
				
			}
			else {
				// Adds two blank cells per level beyond the first: depth 1 gets none and depth 3
				// gets four.
				addTabulacion(table,altura);
				String nombreNodo=d.getNodeName();
				// Drops the 'prefix:' part so namespaced tags print by their local name.
				if (d.getPrefix()!=null&&!d.getPrefix().equals(""))
					nombreNodo=nombreNodo.substring((d.getPrefix().length()+1));
				
			
				// no synonym lookup is done, the tag name is kept
				String sinonimo=null;
				if (sinonimo!=null) nombreNodo=sinonimo;
				
				if (altura==0) {
					PDFUtilities.insertarLineasBlancas(table, pdf);
					addTitle(pdf,nombreNodo);
					// Reassigns only the local reference: the children below receive this new
					// table, and it is added to the document at the end of this depth-0 call.
					table=new PdfPTable(100);
					table.setWidthPercentage(90f);	
				}
				else {
					if (!nombreNodo.trim().equals("")) {
						Color color=new Color(13239878);
						// Labels of elements holding a single text value are dark gray; other
						// labels keep the fixed color.
						if (this.isHijoTexto(d))
							color=Color.darkGray;


						// By DOM rules getNodeValue is null for elements, so valor is normally
						// empty and the value is printed by the text child instead.
						String valor=((d.getNodeValue()==null)?"":d.getNodeValue());
						PDFUtilities.setSubtitulo(table, nombreNodo+": ", 30,color );
						if (!valor.equals(""))
							PDFUtilities.setValorVerde(table, valor, 70, true);
						
					
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			String[] a={"Error al recuperar los sinonimos para el certificado "+codigoCertificado};
			// A failure while rendering this node is rethrown as ScspException code 0502 with the
			// certificate code in its message; recursive calls run outside this try and pass their
			// own exceptions up unchanged.
			throw ScspException.getScspException(e, "0502", a);

		}
		altura++;
		if (nodos!=null&&nodos.getLength()>0) {
			// Nested elements that start with another element or with blank text get an empty
			// value cell first; depth-0 sections skip this because they start a new table.
			boolean saltoLinea=(this.requireNuevaLinea(d))&&(altura!=1);
			if (saltoLinea) PDFUtilities.setValor(table, "", 70, true);
			for (int i=0;i<nodos.getLength();i++) {
				Node n=nodos.item(i);
				this.almacenar(pdf, table, n, altura,codigoCertificado);
			}
			// After a depth-1 element with nested structure, a full-width empty row separates it
			// from its next sibling.
			if (saltoLinea&&altura==2)
				PDFUtilities.setSubtitulo(table, "", 100, Color.DARK_GRAY);
			
		}

		// altura is 1 here only for depth-0 elements, so each section's table is added once, after
		// all its rows.
		if (altura==1&&!nodoText) {
			pdf.add(table);
		}

	}
	
	
	
	
	/**
	 * The loop starts at 1, so tabulaciones of 0 or 1 add nothing.
	 */
	private void addTabulacion(PdfPTable table,int tabulaciones) {
		for (int i=1;i<tabulaciones;i++) {
			PDFUtilities.setCeldaBlanca(table);
			PDFUtilities.setCeldaBlanca(table);
		}
			
	}


	/**
	 * Writes the section heading, a separator table and a 50+50 blank spacer row.
	 */
	private void addTitle(Document document,String titulo) throws BadElementException, 
	MalformedURLException, DocumentException, IOException {
		if (titulo==null) return;
		PDFUtilities.createTitulo(document, " "+titulo, PDFUtilities.getVinieta());
		PdfPTable table=new PdfPTable(30);
		table.setWidthPercentage(90f);
		PDFUtilities.setSeparador(table, PDFUtilities.getSeparador());
		document.add(table);
		table=new PdfPTable(100);
		table.setWidthPercentage(90f);
		PDFUtilities.setSubtitulo(table, " ", 50,new Color(13239878) );
		PDFUtilities.setValor(table, " ", 50, true);
		document.add(table);

		
	}
	private void addTitle2(Document document,String titulo) throws BadElementException, 
	MalformedURLException, DocumentException, IOException {
		if (titulo==null) return;
		PDFUtilities.createTitulo2(document, titulo, PDFUtilities.getVinieta());
		PdfPTable table=new PdfPTable(100);
		table.setWidthPercentage(90f);
		PDFUtilities.setSubtitulo(table, " ", 50,new Color(13239878) );
		PDFUtilities.setValor(table, " ", 50, true);
		document.add(table);

		
	}

	/**
	 * Xerces text nodes always print; other nodes print when they have two or more children, or
	 * exactly one whose text content is not blank.
	 */
	private boolean isUltimoNivelPintable(Node d){
		if (d.getClass().toString().equals(NODO_TEXTO)) return true;
		if (d.getChildNodes()!=null&&d.getChildNodes().getLength()>0) {
			if (d.getChildNodes().getLength()==1) {
				if (d.getFirstChild().getTextContent().trim().length()==0) return false;
				else return true;
			}
			else 	return true;
			
				
		}
		else 	return false;
		
		
	}
	private boolean isHijoTexto(Node d){
		
		if (d.getFirstChild()==null) return false;
		if (d.getChildNodes().getLength()>1) return false;
		return d.getFirstChild().getClass().toString().equals(NODO_TEXTO);
	}
	/**
	 * Called only when d has children, so getFirstChild is non-null here; returns true unless the
	 * first child is a non-blank text node.
	 */
	private boolean requireNuevaLinea(Node d){
		boolean hijoNoTexto=!d.getFirstChild().getClass().toString().equals(NODO_TEXTO);
		if (hijoNoTexto) return true;
		if (d.getFirstChild().getNodeValue()==null )
			return true;
		if (d.getFirstChild().getNodeValue().trim().equals(""))
			return true;
		return false;
	}
	
	

}
