/*
 * Writes each transmission of a response as one sheet row from row 4 on. getExcel blanks and fills
 * the inherited generic columns, then fillExcelDatosEspecificos puts the Codigo and Descripcion
 * tags of the specific-data element into columns 8 and 9. A per-transmission counter chooses the
 * style through getStyleRow, and that one style is used for the whole row.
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

public class PrintHandlerExcelTGSS extends PrintHandlerExcel {
	
	/**
	 * First row written; each transmission takes one row below it.
	 */
	private static final int ROW_INIT = 4;
	
	private static final int COLUMN_ESTAR_DE_ALTA = 8;
	private static final int COLUMN_DESCRIPCION_RESPUESTA = 9;
	/**
	 * One past the last specific column (COLUMN_DESCRIPCION_RESPUESTA = 9); handed to the
	 * generic-data writers.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 10;
	
	
	
	public PrintHandlerExcelTGSS(String pathExcel) {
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

		// Counts transmissions from 0 to choose each row's style.
		int contStyle = 0;
		while (itTransmisionDatos.hasNext())
		{
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			// fillExcelDatosEspecificos returns the same row, so the increment moves down exactly
			// one row per transmission.
			row = fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			contStyle++;
			row++;
		}
	}

	/**
	 * Blanks both specific cells, then, if the element exists, writes the Codigo tag into column 8
	 * and the Descripcion tag into column 9; the row is returned unchanged.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		
		initDatosEspecificos(row, style);

		if (datosEspecificos!=null) {		
				String fecha = getValueDatoEspecifico(datosEspecificos, "Codigo");
				setValue(row,COLUMN_ESTAR_DE_ALTA,fecha, style);

				String codigo = getValueDatoEspecifico(datosEspecificos, "Descripcion");
				setValue(row,COLUMN_DESCRIPCION_RESPUESTA,codigo, style);
		}
		
		return row;
	}

	/**
	 * Sets both specific cells to empty text with the row style, so a null element still gives
	 * styled blank cells.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row,COLUMN_ESTAR_DE_ALTA,"", style);
		setValue(row,COLUMN_DESCRIPCION_RESPUESTA,"", style);
	}

}
