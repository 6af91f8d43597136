/*
 * Writes current-payment records one per row, starting at row 4. getExcel iterates the response's
 * transmission list. For each record it makes the inherited generic-data calls and then calls
 * fillExcelDatosEspecificos, all on the same row and with a style chosen by the record's position.
 * fillExcelDatosEspecificos blanks specific columns 8 to 17 and fills each from a value read
 * directly from the record element, with no nested blocks. The returned row is unchanged, so
 * records occupy consecutive rows.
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
 * Componente para pintar a lo ancho de un excel el resultado del servicio 
 * de Consulta de Importes Pagados Actuales
 *
 */
public class PrintHandlerExcelImportAct extends PrintHandlerExcel{

	/**
	 * The first record lands on row 4, the next on row 5, and so on.
	 */
	private static final int ROW_INIT = 4;	
	
	/**
	 * One past the last specific column (17). It is passed to both inherited generic-data calls in
	 * getExcel.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 18;
	/**
	 * Ten contiguous specific columns, 8 to 17, matching the ten values read in
	 * fillExcelDatosEspecificos and blanked in initDatosEspecificos.
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	private static final int COLUMN_DESCRIPCION = 9;	
	private static final int COLUMN_TIPRES = 10;
	private static final int COLUMN_FECHA_INICIO = 11;
	private static final int COLUMN_FECHA_FIN = 12;
	private static final int COLUMN_BASE_REGULADORA = 13;
	private static final int COLUMN_IMP_BRUTO = 14;
	private static final int COLUMN_IMPREASS = 15;
	private static final int COLUMN_IMPIRPF = 16;
	private static final int COLUMN_IMPSEGSOC = 17;

	public PrintHandlerExcelImportAct(String pathExcel) {
		super(pathExcel);
	}

	/**
	 * Blanking runs before the null check, so a null element yields a row whose ten specific
	 * columns are all empty strings in the given style.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		
		// Inicializar datos especificos
		initDatosEspecificos(row, style);
		
		if (datosEspecificos != null) {
			
			// CODIGO ESTADO
			String codigoEstado = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
			setValue(row, COLUMN_CODIGO_ESTADO, codigoEstado, style);
			
			// DESCRIPCION
			String descripcion = getValueDatoEspecifico(datosEspecificos, "LiteralError");
			// The LiteralError value is what fills the description column, column 9.
			setValue(row, COLUMN_DESCRIPCION, descripcion, style);
			
			// TIPRES
			String tiPres = getValueDatoEspecifico(datosEspecificos, "TIPRES");
			setValue(row, COLUMN_TIPRES, tiPres, style);
			
			// FECHA INICIO SITUACION
			String fxInicioSituacion = getValueDatoEspecifico(datosEspecificos, "FXINICIOSITUACION");
			setValue(row, COLUMN_FECHA_INICIO, fxInicioSituacion, style);
			
			// FECHA FIN SITUACION
			String fxFinSituacion = getValueDatoEspecifico(datosEspecificos, "FXFINSITUACION");
			setValue(row, COLUMN_FECHA_FIN, fxFinSituacion, style);
			
			// BASE REGULA
			String baseRegula = getValueDatoEspecifico(datosEspecificos, "BASEREGULA");
			setValue(row, COLUMN_BASE_REGULADORA, baseRegula, style);
			
			// IMPORTE BRUTO
			String impBruto = getValueDatoEspecifico(datosEspecificos, "IMPBRUTO");
			setValue(row, COLUMN_IMP_BRUTO, impBruto, style);
			
			// IMPORTE REASS
			String impreAss = getValueDatoEspecifico(datosEspecificos, "IMPREASS");
			setValue(row, COLUMN_IMPREASS, impreAss, style);
			
			// IMPORTE IRPF
			String impIrpf = getValueDatoEspecifico(datosEspecificos, "IMPIRPF");
			setValue(row, COLUMN_IMPIRPF, impIrpf, style);
			
			// IMPORTE SEGURIDAD SOCIAL
			String impSegSoc = getValueDatoEspecifico(datosEspecificos, "IMPSEGSOC");
			setValue(row, COLUMN_IMPSEGSOC, impSegSoc, style);
			

		}
		
		// Returned unchanged; getExcel relies on this and advances the row by one itself.
		return row;
	}
	
	
	/**
	 * Throws NullPointerException if the response, its Transmisiones or the list is null; an empty
	 * list writes nothing. For example, records 0, 1 and 2 go to rows 4, 5 and 6 with
	 * getStyleRow(0), getStyleRow(1) and getStyleRow(2).
	 */
	@Override
	public void getExcel(Respuesta respuesta) {
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;
		int contStyle = 0;
		while(itTransmisionDatos.hasNext()){
			// Datos Genericos Blank para fijar el estilo de las celdas
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			// A non-Element specific-data object throws ClassCastException at the cast, while null
			// passes through to the all-blank path.
			row = this.fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));	
			contStyle++;
			row++;
		}		
	}
	
	
	/**
	 * Inicializa los datos especificos antes de informarlos
	 * @param row
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		// Must list the same columns that fillExcelDatosEspecificos fills, so each one is blanked
		// when its value is absent.
		setValue(row, COLUMN_CODIGO_ESTADO, "", style);
		setValue(row, COLUMN_DESCRIPCION, "", style);
		setValue(row, COLUMN_TIPRES, "", style);
		setValue(row, COLUMN_FECHA_INICIO, "", style);
		setValue(row, COLUMN_FECHA_FIN, "", style);
		setValue(row, COLUMN_BASE_REGULADORA, "", style);
		setValue(row, COLUMN_IMP_BRUTO, "", style);
		setValue(row, COLUMN_IMPREASS, "", style);
		setValue(row, COLUMN_IMPIRPF, "", style);
		setValue(row, COLUMN_IMPSEGSOC, "", style);	
	}	
	
}
