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
 * Manejador especifico para la impresi&oacute;n en excel de una respuesta del servicio para verificaci&oacute;n
 * de la titulaci&oacute;n universitaria
 *	
 */
public class PrintHandlerExcelTitUni extends PrintHandlerExcel{
	
	/**
	 * Numero de fila en la que comienza a escribir en el excel
	 */
	private static final int ROW_INIT = 5;
	
	/**
	 * Columna en la que se inicia a escribir despues de datos genericos (post datos genericos)
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 18;
	
	/**
	 * Columna del c&oacute;digo de retorno
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	
	/**
	 * Columna de descripci&oacute;n del error o de la respuesta afirmativa
	 */
	private static final int COLUMN_DESCRIPCION = 9;
	
	/**
	 * Columna de la fecha de nacimiento
	 */
	private static final int COLUMN_FECHA_NACIMIENTO = 10;
	
	/**
	 * Columna de la universidad
	 */
	private static final int COLUMN_UNIVERSIDAD = 11;
	
	/**
	 * Columna del centro
	 */
	private static final int COLUMN_CENTRO = 12;
	
	/**
	 * Columna del nombre de la carrera
	 */
	private static final int COLUMN_CARRERA = 13;
	
	/**
	 * Columna del tipo de titulaci&oacute;n
	 */
	private static final int COLUMN_TIPO_TITULACION = 14;
	
	/**
	 * Columna de la fecha de titulaci&oacute;n
	 */
	private static final int COLUMN_FECHA_TITULACION = 15;
	
	/**
	 * Columna del n&uacute;mero del t&iacute;tulo
	 */
	private static final int COLUMN_NUMERO_TITULO = 16;
	
	/**
	 * Columna del registro universitario
	 */
	private static final int COLUMN_REGISTRO_UNIVERSITARIO = 17;
	
	/**
	 * Constructor
	 * @param pathExcel ruta al fichero excel
	 */
	public PrintHandlerExcelTitUni (String pathExcel) {
		super(pathExcel);
	}

	/*
	 * (non-Javadoc)
	 * @see es.daltatra.client.test.excel.PrintHandlerExcel#fillExcelDatosEspecificos(org.w3c.dom.Element, int, org.apache.poi.ss.usermodel.CellStyle)
	 */
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row,CellStyle style) {
		// Clears every specific column on the starting row first, so a null datosEspecificos or a
		// missing node leaves blank cells instead of earlier content.
		initDatosEspecificos(row, style);
		
		if(datosEspecificos!=null){
			//Codigo de retorno
			String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
			setValue(row, COLUMN_CODIGO_ESTADO, codRetorno, style);
			
			//Descripcion del error o respuesta afirmativa
			String literalError = getValueDatoEspecifico(datosEspecificos, "LiteralError");
			setValue(row, COLUMN_DESCRIPCION, literalError, style);
					
			//FechaNacimiento
			String fechaNacimiento = getValueDatoEspecifico(datosEspecificos, "FechaNacimiento");
			setValue(row, COLUMN_FECHA_NACIMIENTO, fechaNacimiento, style);
			
			//Nodo DatosTitulacion
			NodeList datosTitulacionList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosTitulacion");
			// Each DatosTitulacion element gets its own row, starting at the given row. With none,
			// only status, description and birth date are written and the row comes back
			// unchanged.
			for (int i=0; i<datosTitulacionList.getLength(); i++) {
				// Rows after the first blank the generic columns from 18 and clear the specific
				// ones again. Status, description and birth date therefore appear only on the
				// first row of the group.
				if (i>0) {
					//Rellenamos solo el campo de los datos genericos pero con blanco
					setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, style);
					//Iniciamos los campos de los datos especificos que no se rellenaran para no arrastrar datos del anterior
					initDatosEspecificos(row, style);
				}
				
				//Recuperar datos del centro
				NodeList datosCentroList = ((Element)datosTitulacionList.item(i)).getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosCentro");
				// Only the first DatosCentro inside this entry is read. If it is absent, the
				// university and centre cells stay blank.
				if(datosCentroList!=null && datosCentroList.getLength()>0){
					Element datosCentro=(Element)datosCentroList.item(0);
					//Universidad
					String universidad = getValueDatoEspecifico(datosCentro, "Universidad");
					//Centro
					String centro = getValueDatoEspecifico(datosCentro, "Centro");
					
					setValue(row, COLUMN_UNIVERSIDAD, universidad, style);
					setValue(row, COLUMN_CENTRO, centro, style);
				}
				
				//Recuperar datos del titulo
				NodeList datosTituloList = ((Element)datosTitulacionList.item(i)).getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosTitulo");
				// Only the first DatosTitulo inside this entry is read. If it is absent, the five
				// title cells stay blank.
				if(datosTituloList!=null && datosTituloList.getLength()>0){
					Element datosTitulo=(Element)datosTituloList.item(0);
					//Nombre de la carrera
					String nombreCarrera = getValueDatoEspecifico(datosTitulo, "NombreCarrera");
					//Tipo de titulo
					String tipoTitulacion = getValueDatoEspecifico(datosTitulo, "TipoTitulo");
					//Fecha finalizacion titulo
					String fechaTitulacion = getValueDatoEspecifico(datosTitulo, "FechaFinalizacion");
					//Numero del titulo
					String numTitulo = getValueDatoEspecifico(datosTitulo, "NumTitulo");
					//Registro Universitario
					String numRegistro = getValueDatoEspecifico(datosTitulo, "RegistroUniv");
					
					setValue(row, COLUMN_CARRERA, nombreCarrera, style);
					setValue(row, COLUMN_TIPO_TITULACION, tipoTitulacion, style);
					setValue(row, COLUMN_FECHA_TITULACION, fechaTitulacion, style);
					setValue(row, COLUMN_NUMERO_TITULO, numTitulo, style);
					setValue(row, COLUMN_REGISTRO_UNIVERSITARIO, numRegistro, style);	
				}
				
				// The row advances only between entries, so the returned value is the last row
				// written and the caller adds one to move past it. Example: starting at 5 with
				// three entries writes rows 5, 6 and 7 and returns 7.
				if (i+1 < datosTitulacionList.getLength()) 	row++;
			}
		}
		
		return row;		
	}

	/*
	 * (non-Javadoc)
	 * @see es.daltatra.client.test.excel.PrintHandlerExcel#getExcel(es.daltatra.bean.common.Respuesta)
	 */
	public void getExcel(Respuesta respuesta) {
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos =  transmisiones.getTransmisionDatos();
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		
		int row = ROW_INIT;
		int countStyle = 0;
		// countStyle advances once per transmission, not per row, so all rows produced for one
		// transmission share one style.
		while (itTransmisionDatos.hasNext()) {
			// Generic data goes only on the first row of each transmission. Extra rows for further
			// titles get blanks inside fillExcelDatosEspecificos.
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			//se insertan los datos de los atributos despues del ultimo del modulo de datos especificos
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(countStyle));
			
			//se insertan los datos especificos
			row = fillExcelDatosEspecificos((Element) transmisionDatos.getDatosEspecificos(), row, getStyleRow(countStyle));
			countStyle++;
			row++;
		}
	}
	
	/**
	 * Inicia los campos del datos especificos con valores vacios
	 * @param row fila
	 * @param style estilo de la celda
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row, COLUMN_CODIGO_ESTADO, "", style);
		setValue(row, COLUMN_DESCRIPCION, "", style);
		setValue(row, COLUMN_FECHA_NACIMIENTO, "", style);
		setValue(row, COLUMN_UNIVERSIDAD, "", style);
		setValue(row, COLUMN_CENTRO, "", style);
		setValue(row, COLUMN_CENTRO, "", style);
		setValue(row, COLUMN_CARRERA, "", style);
		setValue(row, COLUMN_TIPO_TITULACION, "", style);
		setValue(row, COLUMN_FECHA_TITULACION, "", style);
		setValue(row, COLUMN_NUMERO_TITULO, "", style);
		setValue(row, COLUMN_REGISTRO_UNIVERSITARIO, "", style);

	}
}
