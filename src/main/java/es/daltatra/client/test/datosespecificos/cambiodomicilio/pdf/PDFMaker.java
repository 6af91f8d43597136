package es.daltatra.client.test.datosespecificos.cambiodomicilio.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.VolanteEmpadronamiento;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.common.exceptions.ScspException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * generacion del documento PDF que permite obtener los elementos necesarios para que el cliente realice el Cambio del Datos.
 * Se informa de la entidad y organismo de la que desde la que se solicito el Cambio de datos.
 * Detalle del cambio de datos solicitado.
 * 
 */
public abstract class PDFMaker
{
    
    private static final long serialVersionUID = 2788260006560387781L;

    /**
     * indentacion de la primera linea en los distintos apartados.
     */
    private static final long INDENTACION_PRIMERA_LINEA = 35;

    /**
     * indentacion en las siguientes lineas en los distintos apartados.
     */
    private static final long INDENTACION_SUCESIVA = 75;
    
    private static final Log logger = LogFactory.getLog(PDFMaker.class);

    /**
     * imagen por defecto.
     */
    private String DEFAULT_IMG = "icono_borrar.gif";

    /**
     * path relativo a las imagenes.
     */
    private String path_relative_img = "/cliente-ligero/images/";

    /**
     * path de las imagenes.
     */
    protected String path_img = "";

    /**
     * imagen del separador.
     */
    protected String IMG_SEPARADOR = "separador.png";

    /**
     * imagen de numeracion.
     */
    protected String IMG_NUMERACION = "parah2.gif";

    /**
     * Datos del Volante de Empadronamiento.
     */
    protected Object data;

    /**
     * Organismo Solicitante del documento.
     */
    protected String organismo;

    /**
     * Unidad Solicitante del documento.
     */
    protected String unidad;

    /**
     * Consentimientos necesarios asociados al Organismo/Unidad Solicitante.
     */
    protected List<Entidad> entidades;
    

    /**
     * 
     * @param path
     * @param data
     * @param organismo
     * @param unidad
     * @param entidades
     */
    public PDFMaker(String path, Object data, String organismo, String unidad, List<Entidad> entidades)
    {
        this.data = data;
        this.organismo = organismo;
        this.unidad = unidad;
        this.entidades = entidades;
        // Field initialisers run before this body, so path_relative_img is already set. Example:
        // path "/app" gives "/app/cliente-ligero/images/".
        this.path_img = path + path_relative_img;
    }
    
    /**
     * genera el documento pdf.
     * @return stream
     * @throws ScspException
     */
    public abstract ByteArrayOutputStream makePdf() throws ScspException;
    
    /**
     * genera un text a partir del contenido pasado como parametro.
     * 
     * @param document documento PDF.
     * @param table tabla a la que se añade la celda creada a partir del parametro text.
     * @param text texto para generar el contenido de la celda.
     * @param saltoLinea flag que indica si se debe incluir un salto de linea al final de la celda
     * @throws DocumentException 
     */
    protected void setText(Document document, PdfPTable table, String text, boolean saltoLinea, Color color, Color colorFondo, int tamanio)
            throws DocumentException
    {
        //Inicializa la celda a usar
       
        Phrase t = new Phrase(new Chunk(text, FontFactory.getFont("Helvetica", tamanio, Font.BOLD, color)));
        
        //Inicialmente no trata el texto, lo asigna 1-1
        PdfPCell celda = new PdfPCell(t);
      
        //Elimina el borde
        celda.setBorder(0);
       
        //Alinea a la izquierda
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        
        //Pone el color de fondo
        celda.setBackgroundColor(colorFondo);

        //Anade la celda a la tabla PDF
        table.addCell(celda);
           

        //Cuando se indica un salto de linea se añade una celda vacia al documento
        if (saltoLinea)
        {
            // The blank cell is added to the document itself, not to the table, and acts as
            // vertical spacing.
            PdfPCell parrafo = new PdfPCell();
            document.add(parrafo);
        }
    }
      
    /**
     * genera una celda de tipo blanco.
     * 
     * @param table
     */
    protected void setCeldaBlanca(PdfPTable table)
    {
        // Genera la celda blanca para luego hacerla invisible
       
        Phrase t = new Phrase(" ");
        
        //Inicialmente no trata el texto, lo asigna 1-1
        PdfPCell celda = new PdfPCell(t);
      
        //Elimina el borde
        celda.setBackgroundColor(new Color(0xFF,0xFF,0xFF));
        celda.setBorder(0);

        // The single space gives the cell a line of height. The white background and zero border
        // make it invisible while it still takes one column.
        table.addCell(celda);
    }
    
    /**
     * Establece el título en el parámetro indicado en el parámetro título. Añade en el documento PDF la imagen vineta con dimension de 100 x 70.
     * @param documento documento PDF.
     * @param titulo titulo del PDF.
     * @param img_vineta imagen vineta
     * @throws DocumentException 
     * 
     */
    protected void createTitulo(Document documento, String titulo, Image img_vineta) throws DocumentException
    {
        //Inicializa la celda a usar para poner título y la vineta
        PdfPTable tabla = new PdfPTable(30);
        // The table takes 90% of the page width, and its 30 columns divide that width equally.
        tabla.setWidthPercentage(90);
        
        //Genera la celda blanca para properciona espacio en el inicio
        setCeldaBlanca(tabla);
        
        //Añade la imagen generada a partir de la vineta.
        setImage(tabla, img_vineta, 100, 70);
        
        //Crea el título
        Font fontHelveticaBold12 = FontFactory.getFont("Helvetica", 12, Font.BOLD,Color.DARK_GRAY);
        setTitulo(tabla, fontHelveticaBold12, titulo, 29);
        
        //Anade la tabla al documento PDF
        documento.add(tabla);
    }
    
    /**
     * Establece el valor en el parámetro indicado en el parámetro del PDF.
     * @param tabla tabla PDF.
     * @param valor dato a presentar.
     * @param colspan Indica el numero de columnas para la imagen, con la idea de personalizar el ancho.
     * @param nowrap Si es true no hace wrap del text largo en la celda
     */
    protected void setValor(PdfPTable tabla, String valor, int colspan, boolean nowrap)
    {
        Phrase t = new Phrase(new Chunk(valor, FontFactory.getFont("Helvetica", 10, Font.NORMAL, Color.DARK_GRAY)));
        
        PdfPCell celda = new PdfPCell(t);
        
        // Identaciones
        celda.setIndent(INDENTACION_PRIMERA_LINEA);
        // Values are in points: 35 on the first line and 75 on wrapped lines, so continuation
        // lines sit 40 points further right.
        celda.setFollowingIndent(INDENTACION_SUCESIVA);
        celda.setBorder(0);
        celda.setColspan(colspan);
        // With nowrap false, long values wrap inside the cell using the following-line indent.
        celda.setNoWrap(nowrap);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_TOP);
    
        
        tabla.addCell(celda);
    }
    
    /**
     * genera un subtitulo a partir de la cadena pasada como parametro.
     * 
     * @param tabla tabla PDF
     * @param subtitle subtitulo
     * @param colspan numero de columnas de la imagen.
     */
    protected void setSubtitulo(PdfPTable tabla, String subtitle, int colspan)
    {
        // Crea la frase a partir del texto
        Phrase t = new Phrase(new Chunk(subtitle, FontFactory.getFont("Helvetica", 10, Font.BOLD, new Color(0xCA,0x06,0x46))));

        // Genera la celda
        PdfPCell celda = new PdfPCell(t);
        // Subtitles never wrap, so a long subtitle extends past its cell instead of growing the
        // row.
        celda.setNoWrap(true);

        // Indentación de la celda
        celda.setIndent(INDENTACION_PRIMERA_LINEA);
        celda.setFollowingIndent(INDENTACION_SUCESIVA);
        celda.setBorder(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_TOP);

        tabla.addCell(celda);
    }
    
    /**
     * Inserta el separador a partir de la imagen indicada como parámetro.
     * 
     * @param tabla Tabla PDF
     * @param img Imagen del separador
     */
    protected void setSeparador(PdfPTable tabla, Image img)
    {
        PdfPCell celda = new PdfPCell(img);
        celda.setBorder(0);
        // Spanning 30 columns fills one full row of a 30-column table such as the one built in
        // createTitulo.
        celda.setColspan(30);
        celda.setHorizontalAlignment(20);
        tabla.addCell(celda);
    }
    /**
     * Establece el título en el parámetro indicado en el parámetro título.
     * 
     * @param tabla tabla PDF
     * @param fuente fuente a usar en el título.
     * @param titulo texto para el titulo
     * @param colspan 
     */
    private void setTitulo(PdfPTable tabla, Font fuente, String titulo, int colspan)
    {
        Chunk chunk = new Chunk(titulo, fuente);

        Phrase t = new Phrase(chunk);

        PdfPCell celda = new PdfPCell(t);

        celda.setBorder(0);
        celda.setColspan(colspan);

        celda.setHorizontalAlignment(Element.ALIGN_LEFT);

        tabla.addCell(celda);
    }
    
    /**
     * añade en el documento PDF la imagen pasada como parametro.
     * 
     * @param tabla tabla PDF.
     * @param img_vineta imagen vineta
     * @param ancho anchura del pdf
     * @param alto altura del pdf
     */
    protected void setImage(PdfPTable tabla, Image img_vineta, int ancho, int alto)
    {
        //Crea la imagen. En celda con las dimensiones indicadas.
        PdfPCell celda = new PdfPCell();
        celda.rectangle(ancho, alto);

        // Se desplaza en 35 el contenido y se pone algún margen
        celda.setPaddingLeft(35);
        celda.setPaddingTop(20);
        //Elimina las lineas del contorno
        celda.setBorder(0);
        //Ocupa 1 columna
        celda.setColspan(1);
        //Rota la imagen
        img_vineta.setRotationDegrees(180);
        //Añade la imagen
        celda.setImage(img_vineta);
        //Alinea al centro
        celda.setHorizontalAlignment(Element.ALIGN_CENTER);
        //Añade la celda
        tabla.addCell(celda);
    }
    
    /**
     * genera la imagen a partir del path.
     * 
     * @param path path de la imagen
     * @return devuelve el objeto imagen a partir del path.
     * @throws BadElementException 
     * @throws MalformedURLException 
     * @throws IOException 
     */
    protected Image createImagen(String path) throws BadElementException, MalformedURLException, IOException
    {
        Image img = null;
        try
        {
            img = Image.getInstance(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure loading the given path falls back to the default image, read as a file
            // under path_img. If that file is absent, ImageIO.read throws and the exception
            // propagates.
            BufferedImage image = ImageIO.read(new File(this.path_img + DEFAULT_IMG));
            img = Image.getInstance(image, null);
        }
        return img;
    }
    
    /**
     * obtiene la dirección en base a datos de un volante.
     * 
     * @param volante volante empradonamiento
     * @return dirección.
     */
    public String getDireccion(VolanteEmpadronamiento volante)
    {
        String direccion = "";
        String tipoVia = isEmpty(volante.getTipoVia()) ? "" : volante.getTipoVia() + " ";
        String tipoLocal = isEmpty(volante.getTipoLocal()) ? "" : ", Tipo Local: " + volante.getTipoLocal();
        // The qualifier is appended unconditionally whenever a number exists. Example: number "5",
        // qualifier "B" gives "Nº :5 B".
        String numero = isEmpty(volante.getNumero()) ? "" : "N\u00ba :" + volante.getNumero() + " " + volante.getCalificadorNumero();
        numero += isEmpty(volante.getNumeroSuperior()) ? "" : "," + volante.getNumeroSuperior() + " " + volante.getCalificadorNumeroSuperior();
        String bloque = isEmpty(volante.getBloque()) ? "" : ", Bloque: " + volante.getBloque();
        String portal = isEmpty(volante.getPortal()) ? "" : ", Portal: " + volante.getPortal();
        String escalera = isEmpty(volante.getEscalera()) ? "" : ", Escalera: " + volante.getEscalera();
        String planta = isEmpty(volante.getPlanta()) ? "" : "Planta: " + volante.getPlanta();
        String puerta = isEmpty(volante.getPuerta()) ? "" : ", Puerta: " + volante.getPuerta();
        String km = isEmpty(volante.getKilometro()) ? "" : volante.getKilometro();
        String hm = isEmpty(volante.getHectometro()) ? "" : volante.getHectometro();

        // A kilometre or hectometre of "0" is treated as absent, so no "Km: 0" or "Hm: 0" is
        // printed.
        if (isEmpty(km) || km.trim().equals("0"))
        {
            km = "";
        }
        else
        {
            km = ", Km: " + km;
        }

        if (isEmpty(hm) || hm.trim().equals("0"))
        {
            hm = "";
        }
        else
        {
            hm = ", Hm: " + hm;
        }

        // The address is three lines: street, then number/block/portal/staircase, then
        // floor/door/local type/km/hm. Only the street name is written without an emptiness check.
        direccion = tipoVia + volante.getNombreVia() + "\n";
        direccion += numero + bloque + portal + escalera + "\n";
        direccion += planta + puerta + tipoLocal + km + hm;

        return direccion;
    }
    
    /**
     * quita los espacios de la cadena pasada como parametro.
     * 
     * @param cadena cadena por la cual se ha quitar espacios en blanco.
     * @return nueva cadena
     */
    public static String doTrim(String cadena)
    {
        // Never returns null. Null, empty and whitespace-only input all yield "", so the null
        // checks in getDireccion(Solicitud) always pass.
        if (cadena != null && (!cadena.equals("")))
        {
            return cadena.trim();
        }
        else
        {
            cadena = "";
            return cadena;
        }
    }
    
    /**
     * obtiene la cadena que indica la direccion, en base al objecto solicitud pasado como parametro.
     * 
     * @param solicitud solicitud de cambio de datos.
     * @return cadena que indica la direccion.
     */
    public static String getDireccion(Solicitud solicitud)
    {
        String direccion = "";
        try
        {
            String sTipoVia = doTrim(solicitud.getSdestipovia());
            String sNomVia = doTrim(solicitud.getSnombrevia());
            String sNum = doTrim(solicitud.getSnumero());
            String sBloque = doTrim(solicitud.getSbloque());
            String sPortal = doTrim(solicitud.getSportal());
            String sEscalera = doTrim(solicitud.getSescalera());
            String sPlanta = doTrim(solicitud.getSplanta());
            String sPuerta = doTrim(solicitud.getSpuerta());
            String sTipoLocal = doTrim(solicitud.getStipolocal());
            String sKilometro = doTrim(solicitud.getSkilometro());
            String sHectometro = doTrim(solicitud.getShectometro());
            String sCalifNumero = doTrim(solicitud.getSnumero());
            if (sTipoVia != null && (!sTipoVia.trim().equals("")))
            {
                direccion = direccion + sTipoVia + " ";
            }
            if (sNomVia != null && !sNomVia.trim().equals(""))
            {
                direccion = direccion + sNomVia + ", ";
            }
            // A non-zero hectometre takes precedence and is joined to the kilometre with a dot: km
            // "12", hm "3" gives "Km: 12.3, ". An empty km gives "Km: .3, ".
            if ((sHectometro != null) && (!sHectometro.trim().equals("")) && !sHectometro.equals("0"))
            {
                direccion = direccion + "Km: " + sKilometro + "." + sHectometro + ", ";
            }
            else if ((sKilometro != null) && (!sKilometro.trim().equals("")) && !sKilometro.equals("0"))
            {
                direccion = direccion + "Km: " + sKilometro + ", ";
            }
            // When the number is "0", "s/n" is written only if kilometre and hectometre are also
            // both "0". Otherwise no number part is added at all, because the inner branch rejects
            // "0" too. Example: number "0", km "0", hm "0" gives "s/n  ".
            if((sCalifNumero != null) && (!sCalifNumero.trim().equals(""))&& (sCalifNumero.equals("0")))
            {
                if((sKilometro!=null)&&(!sKilometro.trim().equals(""))&&(sKilometro.equals("0"))&&
                   (sHectometro!=null) && (!sHectometro.trim().equals("")) &&(sHectometro.equals("0")))
                {
                    direccion = direccion + "s/n  ";
                }
                else if((sNum != null) && (!sNum.trim().equals("")) && !sNum.equals("0"))
                {
                    direccion = direccion + "N\u00ba: " + sNum + ", ";
                }
            }
            else if((sNum != null) && (!sNum.trim().equals("")) && !sNum.equals("0"))
            {
                direccion = direccion + "N\u00ba: " + sNum + ", ";
            }
            
            if (sBloque != null && !sBloque.trim().equals(""))
            {
                direccion = direccion + "Bloque: " + sBloque + ", ";
            }
            if (sPortal != null && !sPortal.trim().equals(""))
            {
                direccion = direccion + "Portal: " + sPortal + ", ";
            }
            if (sEscalera != null && !sEscalera.equals(""))
            {
                // The untrimmed value from the request is printed here, not the trimmed one used
                // in the test. The same applies to the floor below.
                String aux = solicitud.getSescalera();
                if (aux != null)
                {
                    sEscalera = aux;
                }
                direccion = direccion + "Escalera: " + sEscalera + ", ";
            }
            if (sPlanta != null && !sPlanta.equals(""))
            {
                String aux = solicitud.getSplanta();
                if (aux != null)
                {
                    sPlanta = aux;
                }
                direccion = direccion + "Planta: " + sPlanta + ", ";
            }
            if (sPuerta != null && !sPuerta.trim().equals(""))
            {
                direccion = direccion + "Puerta: " + sPuerta + ", ";
            }
            if (sTipoLocal != null && !sTipoLocal.trim().equals(""))
            {
                direccion = direccion + "Tipo local: " + sTipoLocal + ", ";
            }

            // Every part appends ", ", so the last separator is cut at the final comma: "Calle
            // Mayor, Portal: B, " becomes "Calle Mayor, Portal: B". The "s/n  " ending has no
            // comma and is kept as is.
            if (direccion.endsWith(",") || direccion.endsWith(", "))
            {
                direccion = direccion.substring(0, direccion.lastIndexOf(","));
            }
        }
        catch (Exception e)
        {
            // Any exception returns the address built up to that point, so the caller gets a
            // partial string instead of an error.
            return direccion;

        }
        return direccion;
    }
    
    /**
     * indica si una cadena es nula o vacia.
     * 
     * @param dato dato
     * @return si el dato es vacio o null
     */
    private boolean isEmpty(String dato)
    {
        if (dato == null)
        {
            return true;
        }
        // Whitespace-only strings count as empty, so "  " is never printed as a value.
        if (dato.trim().equals(""))
        {
            return true;
        }
        return false;
    }

}
