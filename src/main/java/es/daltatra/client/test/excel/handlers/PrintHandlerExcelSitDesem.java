/*
 * Writes a response into the spreadsheet, one row per transmission starting at row 4. getExcel
 * walks the transmission list, blanks and then fills the inherited generic columns, and calls
 * fillExcelDatosEspecificos. That method blanks columns 8 to 23 and then copies sixteen tagged
 * values from the specific-data XML element into them. A counter that grows by one per
 * transmission is passed to getStyleRow, and the style it returns is used for every cell of that
 * row. All cell writing goes through setValue and the other helpers inherited from
 * PrintHandlerExcel.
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

/**
 * Clase que maneja los datos de salida
 *
 */

public class PrintHandlerExcelSitDesem extends PrintHandlerExcel {
	
	/**
	 * First sheet row written; getExcel starts here and moves down one row per transmission, so
	 * this class never writes the rows above it.
	 */
	private static final int ROW_INIT = 4;
	/**
	 * One past the last specific column (COLUMN_INDICADOR_COBRO_INDEBIDO = 23), the same relation
	 * every handler in this package keeps; it is the value handed to the generic-data writers.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 24;
	
	/**
	 * Specific-data columns, one per XML tag read in fillExcelDatosEspecificos; they run
	 * contiguously from 8 to 23, and initDatosEspecificos blanks exactly this set.
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	private static final int COLUMN_DESCRIPCION = 9;
	private static final int COLUMN_IPF = 10;
	private static final int COLUMN_INFO = 11;
	private static final int COLUMN_TIPO_PRESTACION = 12;
	private static final int COLUMN_SITUACION = 13;
	private static final int COLUMN_FECHA_INICIO = 14;
	private static final int COLUMN_FECHA_FIN = 15;
	private static final int COLUMN_DIAS_RECONOCIDOS = 16;
	private static final int COLUMN_DIAS_CONSUMIDOS = 17;
	private static final int COLUMN_BASE_REGULADORA = 18;
	private static final int COLUMN_COTIZACION = 19;
	private static final int COLUMN_CUENTA_COTIZACION = 20;
	private static final int COLUMN_INDICADOR_JUDICIAL = 21;
	private static final int COLUMN_INDICADOR_EMBARGO = 22;
	private static final int COLUMN_INDICADOR_COBRO_INDEBIDO = 23;
	

	public PrintHandlerExcelSitDesem(String pathExcel) {
		super(pathExcel);
	}

	/**
	 * Fills the specific columns of one row and returns the last row used; here that is always the
	 * row received, since each transmission takes a single row, and getExcel adds one afterwards.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		
		// Blanking first means a null element or an absent tag still leaves every specific cell
		// written with the row style and empty text; the lookups below then overwrite it.
		initDatosEspecificos(row, style);

		// With a null element only the blanks remain; each lookup below reads a child tag by name
		// and writes it to its column.
		if (datosEspecificos!=null) {		
				String codigoEstado = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
				setValue(row,COLUMN_CODIGO_ESTADO,codigoEstado, style);	
				// The LiteralError tag feeds the description column.
				String descripcion = getValueDatoEspecifico(datosEspecificos, "LiteralError");
				setValue(row,COLUMN_DESCRIPCION,descripcion, style);
			
				String ipf = getValueDatoEspecifico(datosEspecificos, "IPF");
				setValue(row,COLUMN_IPF, ipf, style);
				// The indSituacion tag goes to COLUMN_INFO (11), the column between IPF and
				// COLUMN_TIPO_PRESTACION.
				String indSituacion = getValueDatoEspecifico(datosEspecificos, "indSituacion");
				setValue(row,COLUMN_INFO, indSituacion, style);
				String tiPres = getValueDatoEspecifico(datosEspecificos, "tiPres");
				setValue(row,COLUMN_TIPO_PRESTACION, tiPres, style);
				String situacion = getValueDatoEspecifico(datosEspecificos, "situacion");
				setValue(row,COLUMN_SITUACION, situacion, style);
				String fxInicioSituacion = getValueDatoEspecifico(datosEspecificos, "fxInicioSituacion");
				setValue(row,COLUMN_FECHA_INICIO, fxInicioSituacion, style);
				String fxFinSituacion = getValueDatoEspecifico(datosEspecificos, "fxFinSituacion");
				setValue(row,COLUMN_FECHA_FIN, fxFinSituacion, style);
				String diasReconocidos = getValueDatoEspecifico(datosEspecificos, "diasReconocidos");
				setValue(row,COLUMN_DIAS_RECONOCIDOS, diasReconocidos, style);
				String diasConsumidos = getValueDatoEspecifico(datosEspecificos, "diasConsumidos");
				setValue(row,COLUMN_DIAS_CONSUMIDOS, diasConsumidos, style);
				String baseRegula = getValueDatoEspecifico(datosEspecificos, "baseRegula");
				setValue(row,COLUMN_BASE_REGULADORA, baseRegula, style);
				String cotizacion = getValueDatoEspecifico(datosEspecificos, "cotizacion");
				setValue(row,COLUMN_COTIZACION, cotizacion, style);
				String cuentaCotiza = getValueDatoEspecifico(datosEspecificos, "cuentaCotiza");
				setValue(row,COLUMN_CUENTA_COTIZACION, cuentaCotiza, style);
				String indRetJudicial = getValueDatoEspecifico(datosEspecificos, "indRetJudicial");
				setValue(row,COLUMN_INDICADOR_JUDICIAL, indRetJudicial, style);
				String indEmbargo = getValueDatoEspecifico(datosEspecificos, "indEmbargo");
				setValue(row,COLUMN_INDICADOR_EMBARGO, indEmbargo, style);
				String indCobroIndebido = getValueDatoEspecifico(datosEspecificos, "indCobroIndebido");
				setValue(row,COLUMN_INDICADOR_COBRO_INDEBIDO, indCobroIndebido, style);
					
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
		
		// Attributes are read once and shared by the generic columns of every transmission.
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;

		// Counts transmissions from 0; the value picks each row's style through getStyleRow.
		int contStyle = 0;
		while (itTransmisionDatos.hasNext())
		{
			// Generic columns are blanked with the row style before being filled, as
			// initDatosEspecificos does for the specific columns.
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			// The returned row is the last one written, and the increment below moves to the next
			// free row; with three transmissions, rows 4, 5 and 6 are written.
			row = fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			contStyle++;
			row++;
		}
	}

	/**
	 * Writes empty text with the given style into all sixteen specific columns; it must list the
	 * same columns as the constants, or a column would not be blanked when the element is null.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row,COLUMN_CODIGO_ESTADO,"", style);
		setValue(row,COLUMN_DESCRIPCION,"", style);
		setValue(row,COLUMN_IPF,"", style);
		setValue(row,COLUMN_INFO,"", style);
		setValue(row,COLUMN_TIPO_PRESTACION,"", style);
		setValue(row,COLUMN_SITUACION,"", style);
		setValue(row,COLUMN_FECHA_INICIO,"", style);
		setValue(row,COLUMN_FECHA_FIN,"", style);
		setValue(row,COLUMN_DIAS_RECONOCIDOS,"", style);
		setValue(row,COLUMN_DIAS_CONSUMIDOS,"", style);
		setValue(row,COLUMN_BASE_REGULADORA,"", style);
		setValue(row,COLUMN_COTIZACION,"", style);
		setValue(row,COLUMN_CUENTA_COTIZACION,"", style);
		setValue(row,COLUMN_INDICADOR_JUDICIAL,"", style);
		setValue(row,COLUMN_INDICADOR_EMBARGO,"", style);
		setValue(row,COLUMN_INDICADOR_COBRO_INDEBIDO,"", style);
		
	}

}
