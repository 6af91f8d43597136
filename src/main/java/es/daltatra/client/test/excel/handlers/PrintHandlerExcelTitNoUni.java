/*
 * Writes a response into the sheet from row 5, where one transmission can span several rows.
 * getExcel fills the inherited generic columns on a transmission's first row and calls
 * fillExcelDatosEspecificos. That method writes the status and birth data, then writes centre and
 * title data for each DatosTitulacion element, putting each titulación on its own row. Rows after
 * the first have their generic and specific columns blanked first. The method returns the last row
 * it used, so getExcel can continue below it. All XML lookups use the namespace of the
 * specific-data element and DOM's descendant search.
 */
package es.daltatra.client.test.excel.handlers;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.bean.common.Transmisiones;
import es.daltatra.client.test.excel.PrintHandlerExcel;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Clase que maneja los datos de salida
 *
 */

public class PrintHandlerExcelTitNoUni extends PrintHandlerExcel {
	
	/**
	 * First row written by getExcel.
	 */
	private static final int ROW_INIT = 5;
	/**
	 * One past the last specific column (COLUMN_NUM_FOLIO = 29); handed to the generic-data
	 * writers.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 30;
	
	/**
	 * Columns 8 to 13 (status, description, birth date and place) are filled once per
	 * transmission, and columns 14 to 29 (centre and title) are filled once per titulación row.
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	private static final int COLUMN_DESCRIPCION = 9;
	private static final int COLUMN_FECHA_NACIMIENTO = 10;
	private static final int COLUMN_PAIS = 11;
	private static final int COLUMN_PROVINCIA = 12;
	private static final int COLUMN_LOCALIDAD = 13;
	private static final int COLUMN_CENTRO = 14;
	private static final int COLUMN_CODIGO_CENTRO = 15;
	private static final int COLUMN_PROVINCIA_CENTRO = 16;
	private static final int COLUMN_TITULACION = 17;
	private static final int COLUMN_TIPO_TITULACION = 18;
	private static final int COLUMN_TIPO_ESTUDIO = 19;
	private static final int COLUMN_NIVEL = 20;
	private static final int COLUMN_LEY = 21;
	private static final int COLUMN_FECHA_TITULACION = 22;
	private static final int COLUMN_FECHA_EXPEDICION = 23;
	private static final int COLUMN_REGISTRO_NACIONAL = 24;
	private static final int COLUMN_REGISTRO_AUTONOMICO = 25;
	private static final int COLUMN_REGISTRO_MEC = 26;
	private static final int COLUMN_ORDEN_LIBRO = 27;
	private static final int COLUMN_NUM_LIBRO = 28;
	private static final int COLUMN_NUM_FOLIO = 29;
	

	public PrintHandlerExcelTitNoUni(String pathExcel) {
		super(pathExcel);
	}

	/**
	 * Returns the last row it wrote, which is past the row received when there are several
	 * DatosTitulacion elements; getExcel relies on this to place the next transmission.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		
		// Blanking first leaves styled empty cells for a null element or for any group of tags
		// that is absent.
		initDatosEspecificos(row, style);

		if (datosEspecificos!=null) {		
				String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
				setValue(row,COLUMN_CODIGO_ESTADO,codRetorno, style);

				String literalError = getValueDatoEspecifico(datosEspecificos, "LiteralError");
				setValue(row,COLUMN_DESCRIPCION,literalError, style);
				
				String fechaNacimiento = getValueDatoEspecifico(datosEspecificos, "FechaNacimiento");
				setValue(row,COLUMN_FECHA_NACIMIENTO,fechaNacimiento, style);

				// getElementsByTagNameNS searches all descendants, so the first LugarNacimiento
				// anywhere below the element is used, and it must share the element's namespace.
				NodeList lugarNacimientoList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "LugarNacimiento");
				// Without a LugarNacimiento the three place columns keep their blanks.
				if (lugarNacimientoList != null && lugarNacimientoList.getLength() > 0) {
					Element lugarNacimiento = (Element) lugarNacimientoList.item(0);
					
					String pais = getValueDatoEspecifico(lugarNacimiento, "Pais");
					String provincia = getValueDatoEspecifico(lugarNacimiento, "Provincia");
					String localidad = getValueDatoEspecifico(lugarNacimiento, "Localidad");

					setValue(row,COLUMN_PAIS,pais, style);
					setValue(row,COLUMN_PROVINCIA,provincia, style);
					setValue(row,COLUMN_LOCALIDAD,localidad, style);
				} 

				// DOM gives an empty list when no DatosTitulacion exists; the loop then does
				// nothing and the method returns the row it received, with centre and title
				// columns blank.
				NodeList datosTitulacionList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosTitulacion");
				
				// For example, starting at row 5 with three DatosTitulacion elements, the passes
				// write rows 5, 6 and 7, the row advances only after passes 0 and 1, and 7 is
				// returned; getExcel then moves on to row 8.
				for (int i = 0; i < datosTitulacionList.getLength(); i++) {
					// Each titulación after the first lands on a fresh row, moved to at the end of
					// the previous pass. Generic and specific columns there are blanked, so status
					// and birth data appear only on the transmission's first row.
					if(i > 0){
						
						setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, style);
						initDatosEspecificos(row, style);
					}
					// Only the first DatosCentro inside this titulación is used; without one,
					// columns 14 to 16 stay blank.
					NodeList datosCentroList = ((Element)datosTitulacionList.item(i)).getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosCentro");
					if (datosCentroList != null && datosCentroList.getLength() > 0) {
						Element datosCentro = (Element) datosCentroList.item(0);
						
						String centro = getValueDatoEspecifico(datosCentro, "Centro");
						String codCentro = getValueDatoEspecifico(datosCentro, "CodCentro");
						String provinciaCentro = getValueDatoEspecifico(datosCentro, "Provincia");
						
						setValue(row,COLUMN_CENTRO,centro, style);
						setValue(row,COLUMN_CODIGO_CENTRO,codCentro, style);
						setValue(row,COLUMN_PROVINCIA_CENTRO,provinciaCentro, style);
						
					} 

					// Likewise only the first DatosTitulo is read; without one, columns 17 to 29
					// stay blank.
					NodeList datosTituloList = ((Element)datosTitulacionList.item(i)).getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosTitulo");

					if (datosTituloList != null && datosTituloList.getLength() > 0) {
						Element datosTitulo = (Element) datosTituloList.item(0);
						
						String titulacion = getValueDatoEspecifico(datosTitulo, "Titulacion");
						String tipoTitulacion = getValueDatoEspecifico(datosTitulo, "TipoTitulo");
						String tipoEstudio = getValueDatoEspecifico(datosTitulo, "TipoEstudio");
						String nivel = getValueDatoEspecifico(datosTitulo, "Nivel");
						String ley = getValueDatoEspecifico(datosTitulo, "Ley");
						String fechaTitulacion = getValueDatoEspecifico(datosTitulo, "FechaFinalizacion");
						String fechaExpedicion = getValueDatoEspecifico(datosTitulo, "FechaExpedicion");
						String registroNacional = getValueDatoEspecifico(datosTitulo, "NumRegistroNacional");
						String registroAutonomico = getValueDatoEspecifico(datosTitulo, "NumRegistroAutonomico");
						String registroMec = getValueDatoEspecifico(datosTitulo, "NumRegistroMec");
						
						NodeList datosRegistroList = ((Element)datosTituloList.item(0)).getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Registro");
						// Register values default to empty text, so with no Registro element the
						// last three columns get empty strings.
						String numOrdenLibro = "";
						String numLibro = "";
						String numFolio = "";
							
						
						if(datosRegistroList != null && datosRegistroList.getLength() > 0){
							Element datosRegistro = (Element) datosTituloList.item(0);
							numOrdenLibro = getValueDatoEspecifico(datosRegistro, "NumOrdenLibro");
							numLibro = getValueDatoEspecifico(datosRegistro, "NumLibro");
							numFolio = getValueDatoEspecifico(datosRegistro, "NumFolio");
						}

						// The title cells are written together after all lookups for this
						// titulación.
						setValue(row,COLUMN_TITULACION,titulacion, style);
						setValue(row,COLUMN_TIPO_TITULACION,tipoTitulacion, style);
						setValue(row,COLUMN_TIPO_ESTUDIO,tipoEstudio, style);
						setValue(row,COLUMN_NIVEL,nivel, style);
						setValue(row,COLUMN_LEY,ley, style);
						setValue(row,COLUMN_FECHA_TITULACION,fechaTitulacion, style);
						setValue(row,COLUMN_FECHA_EXPEDICION,fechaExpedicion, style);
						setValue(row,COLUMN_REGISTRO_NACIONAL,registroNacional, style);
						setValue(row,COLUMN_REGISTRO_AUTONOMICO,registroAutonomico, style);
						setValue(row,COLUMN_REGISTRO_MEC,registroMec, style);
						setValue(row,COLUMN_ORDEN_LIBRO,numOrdenLibro, style);
						setValue(row,COLUMN_NUM_LIBRO,numLibro, style);
						setValue(row,COLUMN_NUM_FOLIO,numFolio, style);						
						
					}
					// Solo se avanza de fila si quedan titulaciones por escribir
					if(i + 1 < datosTitulacionList.getLength())
					{
						row++;
					}

				}
				
		}
		
		return row;
	}

	/**
	 * Obtenemos el objeto Excel. Se trata del metodo principal de los Objetos
	 * de tipo PrintHandlerExcel
	 * 
	 * @param respuesta
	 */
	@Override
	public void getExcel(Respuesta respuesta) {
		
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;

		// Counts transmissions, not sheet rows, so every row of one transmission shares the same
		// style.
		int contStyle = 0;
		while (itTransmisionDatos.hasNext())
		{
			// Generic columns are written directly here; blanking is done only for continuation
			// rows inside fillExcelDatosEspecificos.
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			// The returned row is the last one used by this transmission, so the increment lands
			// on the first free row.
			row = fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			contStyle++;
			row++;
		}
	}

	/**
	 * Clears all 22 specific columns (8 to 29) on the given row with the row style; it runs before
	 * the first row and again for each continuation row.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row,COLUMN_CODIGO_ESTADO,"", style);
		setValue(row,COLUMN_DESCRIPCION,"", style);
		setValue(row,COLUMN_FECHA_NACIMIENTO,"", style);
		setValue(row,COLUMN_PAIS,"", style);
		setValue(row,COLUMN_PROVINCIA,"", style);
		setValue(row,COLUMN_LOCALIDAD,"", style);
		setValue(row,COLUMN_CENTRO,"", style);
		setValue(row,COLUMN_CODIGO_CENTRO,"", style);
		setValue(row,COLUMN_PROVINCIA_CENTRO,"", style);
		setValue(row,COLUMN_TITULACION,"", style);
		setValue(row,COLUMN_TIPO_TITULACION,"", style);
		setValue(row,COLUMN_TIPO_ESTUDIO,"", style);
		setValue(row,COLUMN_NIVEL,"", style);
		setValue(row,COLUMN_LEY,"", style);
		setValue(row,COLUMN_FECHA_TITULACION,"", style);
		setValue(row,COLUMN_FECHA_EXPEDICION,"", style);
		setValue(row,COLUMN_REGISTRO_NACIONAL,"", style);
		setValue(row,COLUMN_REGISTRO_AUTONOMICO,"", style);
		setValue(row,COLUMN_REGISTRO_MEC,"", style);
		setValue(row,COLUMN_ORDEN_LIBRO,"", style);
		setValue(row,COLUMN_NUM_LIBRO,"", style);
		setValue(row,COLUMN_NUM_FOLIO,"", style);
	}

}
