/*
 * Writes each transmission of a response as one sheet row from row 4 on. getExcel blanks and fills
 * the inherited generic columns, then fillExcelDatosEspecificos copies the Codigo, Resultado and
 * Descripcion tags of the specific-data element into columns 8, 9 and 10. A counter that grows per
 * transmission picks the row style through getStyleRow, and the same style is used for all cells
 * of that row.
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

public class PrintHandlerExcelTGSS001 extends PrintHandlerExcel {
	
	/**
	 * First row written; each transmission takes one row below it.
	 */
	private static final int ROW_INIT = 4;
	
	private static final int COLUMN_CODIGO_RETORNO = 8;
	private static final int COLUMN_ESTAR_AL_CORRIENTE = 9;
	private static final int COLUMN_DESCRIPCION_RESPUESTA = 10;
	/**
	 * One past the last specific column (COLUMN_DESCRIPCION_RESPUESTA = 10); handed to the
	 * generic-data writers.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 11;
	
	public PrintHandlerExcelTGSS001(String pathExcel) {
		super(pathExcel);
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

		int contStyle = 0;
		while (itTransmisionDatos.hasNext())
		{
			// Generic columns are blanked with the row style before setDatosGenericos fills them.
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			// The returned row equals the one passed, so with two transmissions rows 4 and 5 are
			// written.
			row = fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			contStyle++;
			row++;
		}
	}

	/**
	 * Blanks the three specific cells, then, if the element exists, overwrites them from its tags;
	 * the row is returned unchanged because one transmission uses one row.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		
		initDatosEspecificos(row, style);

		if (datosEspecificos!=null) {		
				String codigo = getValueDatoEspecifico(datosEspecificos, "Codigo");
				setValue(row,COLUMN_CODIGO_RETORNO,codigo, style);

				// The Resultado tag goes to COLUMN_ESTAR_AL_CORRIENTE (9), between the return code
				// and the description.
				String fecha = getValueDatoEspecifico(datosEspecificos, "Resultado");
				setValue(row,COLUMN_ESTAR_AL_CORRIENTE,fecha, style);

				String descripcion = getValueDatoEspecifico(datosEspecificos, "Descripcion");
				setValue(row,COLUMN_DESCRIPCION_RESPUESTA,descripcion, style);
		}
		
		return row;
	}

	/**
	 * Writes empty text with the row style into the three specific columns, so a null element
	 * still yields styled blank cells.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row,COLUMN_CODIGO_RETORNO,"", style);
		setValue(row,COLUMN_ESTAR_AL_CORRIENTE,"", style);
		setValue(row,COLUMN_DESCRIPCION_RESPUESTA,"", style);
	}

}
