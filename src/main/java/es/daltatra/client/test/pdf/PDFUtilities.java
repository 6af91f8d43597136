/*
 * Static helpers that lay out iText PDF pages from borderless table cells. Each create method
 * builds a 30-column table at 90% width, fills it through the set helpers and adds it to the
 * Document. The set helpers only append one styled cell to a table the caller owns. Cells are
 * placed in the order they are added, so the colspans the caller passes decide how each 30-column
 * row fills. Images come from a folder relative to the working directory through createImagen,
 * which falls back to a placeholder icon, and a few string helpers trim and test text.
 */
package es.daltatra.client.test.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFUtilities {

	private static final long serialVersionUID = 2788260006560387781L;
	/** Indentación de la primera línea */
	static private final long INDENTACION_PRIMERA_LINEA = 35;
	/** Indentación sucesiva */
	static private final long INDENTACION_SUCESIVA = 75;
	private static final Log logger = LogFactory.getLog(PDFUtilities.class);
	private static final String DEFAULT_IMG = "icono_borrar.gif";
	/**
	 * createImagen reads the placeholder icon from this folder, a file path relative to the
	 * working directory.
	 */
	private static final String path_relative_img = "./src/main/webapp/cliente-ligero/images/";
	/**
	 * Prefix for the image getters below. The file name is appended directly, so the prefix has to
	 * keep its trailing slash.
	 */
	protected static final String path_img = "./src/main/webapp/cliente-ligero/images/";
	protected static final String IMG_SEPARADOR = "separador.png";
	protected static final String IMG_NUMERACION = "parah2.gif";
	
	/**
	 * Bullet image that createTitulo places through setVinieta. Like the other getters it goes
	 * through createImagen, so a missing file yields the placeholder icon.
	 */
	public static Image getVinieta() throws BadElementException, MalformedURLException, IOException {
		return createImagen(path_img +IMG_NUMERACION);
	}

	public static Image getSeparador() throws BadElementException, MalformedURLException, IOException {
		return createImagen(path_img+ IMG_SEPARADOR);
	}
	
	/**
	 * nombreImg is a bare file name in the images folder: "logo.png" becomes
	 * "./src/main/webapp/cliente-ligero/images/logo.png".
	 */
	public static Image getLogo(String nombreImg) throws BadElementException, MalformedURLException, IOException{
		return createImagen(path_img + nombreImg);
	}
	
	/**
	 * Metodo para pintar de forma estricta un texto en una tabla
	 * 
	 * @param document
	 * @param table
	 * @param phrase
	 * @param wrap
	 * @param color
	 * @param backgroundColor
	 * @param fontSize
	 * @throws DocumentException
	 */	
	public static void setText(Document document, PdfPTable table, String phrase,
			 boolean wrap, Color color, Color backgroundColor, int fontSize) throws DocumentException {
	       // The text is bold Helvetica in this method; only size and colour vary. The cell spans
	       // one column, so the column count of the caller's table decides where it lands in the
	       // row.
	       Phrase phrase1 = new Phrase(new Chunk(phrase,
	               FontFactory.getFont("Helvetica",fontSize , Font.BOLD, color)));
	       PdfPCell cell = new PdfPCell(phrase1);
	       cell.setBorder(Rectangle.NO_BORDER);
	       // alineación horizontal
	       cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	       
	       cell.setBackgroundColor(backgroundColor);
	       table.addCell(cell);
	    
	       if(wrap){
	       	PdfPCell paragraph = new PdfPCell();
	    	document.add(paragraph);
	    	
	       }    
	   }	

	 public static void setCeldaBlanca(PdfPTable table) {
	        Phrase phrase1 = new Phrase(" ");
	        PdfPCell cell = new PdfPCell(phrase1);
			// Integer.decode reads the # prefix as hexadecimal, so "#FFFFFF" is 16777215, which
			// Color takes as pure white. The single space gives the cell one line of text height.
			cell.setBackgroundColor(new Color(Integer.decode("#FFFFFF")));
			cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	    }
	 
	    /**
		 * Pinta la cabecera del pdf
		 * 
		 * @param document
		 * @param tglobal
		 * @param logo
		 * @throws DocumentException
		 */
	 public static void createCabecera(Document document,
		  		String tglobal, Image logo) throws DocumentException {
//			Tabla con el titulo principal y el logo
	        PdfPTable tglobals = new PdfPTable(30);
	        // The percentage is of the usable page width. The cells added below span 1 + 27 + 2 =
	        // 30 columns, exactly one row of this table.
	        tglobals.setWidthPercentage(90);
	        
	        setCeldaBlanca(tglobals);

//			CABECERA
	        Font newFont = FontFactory.getFont("Helvetica", 16, Font.BOLD, Color.DARK_GRAY);
	        setTituloPrincipal(tglobals, newFont, tglobal, 27);
	        setImageLogo(tglobals, logo, 200, 140);
	        document.add(tglobals);
	    }
	 
	 public static void createTitulo(Document document,
		  		String titulo, Image img_vineta) throws DocumentException {
			 PdfPTable titulos = new PdfPTable(30);
		        titulos.setWidthPercentage(90);
		        
		        setCeldaBlanca(titulos);
		        setVinieta(titulos,img_vineta);
		        // Integer.decode reads "#CA0646" as hex, giving red 202, green 6 and blue 70.
		        Font newFont = FontFactory.getFont("Helvetica", 12, Font.BOLD, new Color(Integer.decode("#CA0646")));
		        setTitulo(titulos, newFont, titulo, 29);
		        document.add(titulos);
	    }
	 
	 public static void createTitulo2(Document document,
		  		String titulo, Image img_vineta) throws DocumentException {
		        PdfPTable titulos = new PdfPTable(30);
		        titulos.setWidthPercentage(90);
		        
		        setCeldaBlanca(titulos);
		        // A second blank cell takes the column that holds the bullet in createTitulo, so
		        // this smaller, lighter title starts at the same place but has no bullet.
		        setCeldaBlanca(titulos);
		        Font newFont = FontFactory.getFont("Helvetica", 10, Font.BOLD, Color.lightGray);
		        setTitulo(titulos, newFont, titulo, 29);
		        document.add(titulos);
	    }
	 
	 public static void setValor(PdfPTable table, String valor, int colspan,
				boolean nowrap) {
	        Phrase phrase = new Phrase(new Chunk(valor, FontFactory.getFont("Helvetica", 10, Font.NORMAL, Color.DARK_GRAY)));
	        PdfPCell cell = new PdfPCell(phrase);
	        cell.setIndent(INDENTACION_PRIMERA_LINEA);
			cell.setFollowingIndent(INDENTACION_SUCESIVA);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setColspan(colspan);
			// With nowrap true the text stays on one line instead of wrapping inside its colspan.
			cell.setNoWrap(nowrap);
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setVerticalAlignment(Element.ALIGN_TOP);
	        table.addCell(cell);
	    }
	 
	 /**
	  * Builds the same cell as setValor; the only difference is the green background.
	  */
	 public static void setValorVerde(PdfPTable table, String valor, int colspan,
				boolean nowrap) {
	        Phrase phrase = new Phrase(new Chunk(valor, FontFactory.getFont("Helvetica", 10, Font.NORMAL, Color.DARK_GRAY)));
	        
	        PdfPCell cell = new PdfPCell(phrase);
	        cell.setIndent(INDENTACION_PRIMERA_LINEA);
			cell.setFollowingIndent(INDENTACION_SUCESIVA);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setColspan(colspan);
			cell.setBackgroundColor(Color.green);
			cell.setNoWrap(nowrap);
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setVerticalAlignment(Element.ALIGN_TOP);
	        table.addCell(cell);
	    }
	 
	 public static void setSubtitulo(PdfPTable table, String subtitle,
				int colspan, Color color) {
		 
			Phrase phrase = new Phrase(new Chunk(subtitle, FontFactory
			        .getFont("Helvetica", 10, Font.BOLD, color)));
			PdfPCell cell = new PdfPCell(phrase);
			// Subtitles are set to no-wrap whatever the colspan, so a long subtitle stays on one
			// line.
			cell.setNoWrap(true);
			cell.setIndent(INDENTACION_PRIMERA_LINEA);
			cell.setFollowingIndent(INDENTACION_SUCESIVA);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setColspan(colspan);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(cell);
		}
	 
	 public static void setSeparador(PdfPTable table,Image img) {
			PdfPCell cell = new PdfPCell(img);
			cell.setBorder(Rectangle.NO_BORDER);
			// Spans all 30 columns of the tables the create methods build, so the separator takes
			// a whole row of such a table.
			cell.setColspan(30);
			cell.setHorizontalAlignment(20);
			table.addCell(cell);
		}
	 
	 public static void setVinieta(PdfPTable table,Image img) {
			PdfPCell cell = new PdfPCell(img);
			cell.setBorder(Rectangle.NO_BORDER);
			// Takes one column. In createTitulo it sits between the leading blank cell and the
			// title.
			cell.setColspan(1);
			cell.setHorizontalAlignment(20);
			table.addCell(cell);
		}
	 
	 private static void setTituloPrincipal(PdfPTable table, Font font,
				String title, int column) {
			Chunk chunk = new Chunk(title, font);
			Phrase phrase = new Phrase(chunk);
			PdfPCell cell = new PdfPCell(phrase);
			cell.setBorder(Rectangle.TOP);
			// The overall width of 3 is set first so that the per-side calls after it override
			// left, top and bottom with 1, while the right side keeps the width 3.
			cell.setBorderWidth(3f);
			cell.setBorderWidthLeft(1);
			cell.setBorderWidthTop(1);
			cell.setBorderWidthBottom(1);
			cell.setColspan(column);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
		}
	 
	 private static void setTitulo(PdfPTable table, Font font, String title,
				int column) {
			Chunk chunk = new Chunk(title, font);
			Phrase phrase = new Phrase(chunk);
			PdfPCell cell = new PdfPCell(phrase);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setColspan(column);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}
	 
	 public static void setImageLogo(PdfPTable table,Image img,  int wc, int hc) {
			PdfPCell cell = new PdfPCell();
			cell.rectangle(wc, hc);
			cell.setBorder(Rectangle.TOP);
			// Two columns complete the 30-column header row after the blank cell and the 27-column
			// title.
			cell.setColspan(2);
			// Mirrors setTituloPrincipal, whose cell comes just before this one in createCabecera:
			// right, top and bottom drop to 1 and the left side keeps 3.
			cell.setBorderWidth(3f);
			cell.setBorderWidthRight(1);
			cell.setBorderWidthTop(1);
			cell.setBorderWidthBottom(1);
			cell.setImage(img);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(cell);
		}
	 
	 public static void setImageCenter(PdfPTable table,Image img,
				int wc, int hc) {
			PdfPCell cell = new PdfPCell();
				
				cell.rectangle(wc, hc);
				cell.setBorder(Rectangle.NO_BORDER);
				
				cell.setColspan(2);
				
				// The rotation is set on the Image object passed in, not on a copy, so the
				// caller's instance stays rotated after this call.
				img.setRotationDegrees(180);
				cell.setImage(img);
				cell.setBackgroundColor(Color.yellow);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				table.addCell(cell);
			
		}
	 
	 /**
	  * Loads an image from a path or URL. On any failure it prints the trace and returns the
	  * placeholder icon, so a missing image never raises an error. Errors while loading the
	  * placeholder itself still propagate.
	  */
	 public static Image createImagen(String ruta_imagen) throws BadElementException, MalformedURLException, IOException {
		Image img = null;
		try {
			// Image.getInstance accepts a file path or a URL. Any exception it throws, not only a
			// missing file, leads to the placeholder.
			img = Image.getInstance(ruta_imagen);					
		}catch(Exception e) {
			e.printStackTrace();
			// The icon is decoded with ImageIO. Passing a null colour to getInstance leaves its
			// transparent pixels transparent instead of filling them.
			BufferedImage image = ImageIO.read(new File(path_relative_img + DEFAULT_IMG));
		    img = Image.getInstance(image, null);
		}
					
		return img;
	}
	 
	 public static String doTrim(String parametro){
			// Null and "" become "". Anything else is trimmed, so "  abc " gives "abc" and "   "
			// also ends as "". The result is not null in any case.
			if(parametro != null && !parametro.equals("")){
				parametro= parametro.trim();
			}else{
				parametro="";
			}
			return parametro;
		}

	/**
	 * Null, "" and whitespace-only text all count as empty; for example "  " trims to "" and
	 * returns true.
	 */
	private boolean isEmpty(String parametro) {
		if(parametro == null){
			return true;
		}else if(parametro.trim().equals("")){
			return true;
		}
		return false;
	}
	
	public static void insertarLineasBlancas(PdfPTable table, Document document) throws DocumentException{
		
		// The parameter is reassigned to a fresh table, so the caller's table is left as it was.
		// What reaches the document is the empty paragraph, whose 20-point spacing after it adds a
		// vertical gap.
		table = new PdfPTable(30);
        table.setWidthPercentage(90);
        setCeldaBlanca(table);
        Paragraph parrafo = new Paragraph();
        parrafo.setSpacingAfter(20);
        document.add(parrafo);
	}
	 
}
