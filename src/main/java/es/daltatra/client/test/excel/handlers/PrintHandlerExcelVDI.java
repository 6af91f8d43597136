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
 * Manejador espec&iacute;fico para la impresi&oacute;n en excel de una respuesta del servicio para verificaci&oacute;n
 * de datos de identidad.
 * 
 *
 */
public class PrintHandlerExcelVDI extends PrintHandlerExcel{
	
	/**
	 * Columna de c&oacute;digo de estado en el inicio de los datos espec&iacute;ficos
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	
	/**
	 * Columna de literal de la respuesta en el inicio de los datos espec&iacute;ficos
	 */
	private static final int COLUMN_LITERAL_RESPUESTA = 9;

	/**
	 * Columna de verificaci&oacute;n satisfactoria en el inicio de los datos espec&iacute;ficos
	 */
	private static final int COLUMN_VERIFICACION_SATISFACTORIA = 10;
	
	/**
	 * Columna en la que comienzan los datos gen&eacute;ricos
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 11 ;

	/**
	 * C&oacute;digo xml que indica respuesta satisfactoria
	 */
	private static final String CODIGO_SATISFACTORIO = "0003";

	/**
	 * Respuesta a imprimir en el excel en caso de que la verificaci&oacute;n sea satisfactoria
	 */
	private static final String RESPUESTA_AFIRMATIVA = "SI";

	/**
	 * Respuesta a imprimir en el excel en caso de que la verificaci&oacute;n sea no satisfactoria
	 */
	private static final String RESPUESTA_NEGATIVA = "NO";

	 /**
	  * Fila en la que comienza a escribir en el excel
	  */
	private static final int ROW_INIT = 3;
	
	/**
     * Constructor base
     * @param pathExcel ruta al fichero excel
     */
	public PrintHandlerExcelVDI (String pathExcel) {
		super(pathExcel);
	}


	/*
	 * (non-Javadoc)
	 * @see es.daltatra.client.test.excel.PrintHandlerExcel#getExcel(Respuesta respuesta)
	 */
	public void getExcel(Respuesta respuesta) {
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos =  transmisiones.getTransmisionDatos();
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;
		int contStyle = 0;
		
		// Layout: specific columns 8 to 10, generic block from 11. Changing a column constant must
		// keep the two ranges apart.
		while (itTransmisionDatos.hasNext()) {
			//se insertaran blancos en datos genericos para que los datos especificos cuyos campos qeuden vacio no arrastren datos de la iteracion anterior
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			//se insertan los datos de los atributos despues del ultimo de los datos especificos
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			//se insertan los datos especificos
			row = fillExcelDatosEspecificos((Element) transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			// Each transmission takes the next style index, so consecutive transmissions get the
			// styles getStyleRow returns for 0, 1, 2 and onward.
			contStyle++;
			row++;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see es.daltatra.client.test.excel.PrintHandlerExcel#fillExcelDatosEspecificos(org.w3c.dom.Element, int, org.apache.poi.ss.usermodel.CellStyle)
	 */
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row,CellStyle style) {
		// Cleared first, so with a null datosEspecificos all three cells end up empty. The
		// verification cell then shows neither SI nor NO.
		initDatosEspecificos(row, style);
		
		if(datosEspecificos!=null){
			String codigoEstado = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
			//Codigo estado
			setValue(row, COLUMN_CODIGO_ESTADO, codigoEstado , style);
			
			//Literal respuesta
			String literalRespuesta = getValueDatoEspecifico(datosEspecificos, "LiteralError");
			setValue(row, COLUMN_LITERAL_RESPUESTA, literalRespuesta, style);
			
			//Verificacion satisfactoria
			setValue(row, COLUMN_VERIFICACION_SATISFACTORIA, RESPUESTA_NEGATIVA, style);
			// The flag starts as NO and becomes SI only when the status code equals 0003, ignoring
			// case. A missing or null code leaves NO, since equalsIgnoreCase returns false for
			// null.
			if (CODIGO_SATISFACTORIO.equalsIgnoreCase(codigoEstado)) {//si el estado es "SATISFACTORIO"
				setValue(row, COLUMN_VERIFICACION_SATISFACTORIA, RESPUESTA_AFIRMATIVA, style);
			}
		}
		
		// This service always uses one row per transmission, so the row comes back unchanged.
		return row;		
	}

	/**
	 * Inicia los campos del datos especificos con valores vacios
	 * @param row fila
	 * @param style estilo de la celda
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		//Rellenar con vacios columnas calculadas como respuesta del servicio web
		setValue(row, COLUMN_CODIGO_ESTADO, "", style);
		setValue(row, COLUMN_LITERAL_RESPUESTA, "", style);
		setValue(row, COLUMN_VERIFICACION_SATISFACTORIA, "", style);
		
	}
}
