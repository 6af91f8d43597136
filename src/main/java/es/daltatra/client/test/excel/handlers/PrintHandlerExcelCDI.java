/*
 * Lays out identity-data records one per spreadsheet row, starting at row 3. getExcel walks the
 * response's transmission list. For each record it calls the inherited generic-data helpers and
 * then fillExcelDatosEspecificos, all on the same row and with a style picked by the record's
 * position. fillExcelDatosEspecificos first blanks the eleven specific columns 8 to 18. It then
 * fills them from values under the record's specific-data element, including optional nested birth
 * and address blocks. It returns the row it received, so each record takes exactly one row.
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
 * Componente para pintar a lo ancho de un excel el resultado del servicio 
 * de Consulta de datos de identidad
 *
 */
public class PrintHandlerExcelCDI extends PrintHandlerExcel{

	/**
	 * Row given to the first record; the second record goes to row 4, the third to row 5, and so
	 * on.
	 */
	private static final int ROW_INIT = 3;
	/**
	 * The specific columns run contiguously from 8 to 18, one for each value read in
	 * fillExcelDatosEspecificos.
	 */
	private static final int COLUMN_NACIONALIDAD = 8;
	private static final int COLUMN_SEXO = 9;
	private static final int COLUMN_FECHA_NACIMIENTO = 10;
	private static final int COLUMN_LOCALIDAD_NACIMIENTO = 11;
	private static final int COLUMN_PROVINCIA_NACIMIENTO = 12;
	private static final int COLUMN_NOMBRE_PADRE = 13;
	private static final int COLUMN_NOMBRE_MADRE = 14;
	private static final int COLUMN_DOMICILIO_DIRECCION = 15;
	private static final int COLUMN_LOCALIDAD_DIRECCION = 16;
	private static final int COLUMN_PROVINCIA_DIRECCION = 17;
	private static final int COLUMN_FECHA_CADUCIDAD = 18;
	/**
	 * Kept at one past the last specific column (18). It is passed to both inherited generic-data
	 * calls in getExcel, so it has to follow if a specific column is added after 18.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 19;
	
	
	public PrintHandlerExcelCDI(String pathExcel) {
		super(pathExcel);
	}
	

	/**
	 * Throws NullPointerException if the response, its Transmisiones or the list is null; an empty
	 * list writes nothing. The same Atributos object is passed for every record.
	 */
	@Override
	public void getExcel(Respuesta respuesta) {
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;
		int contStyle = 0;
		// contStyle counts records from 0 and row starts at ROW_INIT, so record n lands on row 3 +
		// n with getStyleRow(n). For example, the third record uses row 5 and getStyleRow(2).
		while(itTransmisionDatos.hasNext()){
			// Datos Genericos Blank para fijar el estilo de las celdas
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			// The cast throws ClassCastException for a non-Element value, while null passes and
			// leaves the row's specific columns blank. The returned row equals the one passed in,
			// so the row++ below is the only advance.
			row = this.fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));	
			contStyle++;
			row++;
		}		
	}	
	
	
	/**
	 * Blanking runs before the null check, so a record with no specific data, or missing some
	 * values, still gets every specific column set to an empty string in the row's style.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		// Inicializar datos especificos
		initDatosEspecificos(row, style);
		
		if (datosEspecificos != null) {
			
			// NACIONALIDAD
			String nacionalidad = getValueDatoEspecifico(datosEspecificos, "Nacionalidad");
			setValue(row, COLUMN_NACIONALIDAD, nacionalidad, style);
			
			// SEXO
			String sexo = getValueDatoEspecifico(datosEspecificos, "Sexo");
			setValue(row, COLUMN_SEXO, sexo, style);
			
			// DATOS NACIMIENTO
			NodeList datosNacimientoList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosNacimiento");
			// Without a DatosNacimiento block, the three birth columns keep the blanks set by
			// initDatosEspecificos.
			if( (datosNacimientoList!=null) && (datosNacimientoList.getLength()>0) ){
				Element datosNacimiento = (Element)datosNacimientoList.item(0);
				
				// FECHA
				String fechaNacimiento = getValueDatoEspecifico(datosNacimiento, "Fecha");
				setValue(row, COLUMN_FECHA_NACIMIENTO, fechaNacimiento, style);
				
				// LOCALIDAD
				String localidadNacimieto = getValueDatoEspecifico(datosNacimiento, "Localidad");
				setValue(row, COLUMN_LOCALIDAD_NACIMIENTO, localidadNacimieto, style);
				
				// PROVINCIA
				String provinciaNacimieto = getValueDatoEspecifico(datosNacimiento, "Provincia");
				setValue(row, COLUMN_PROVINCIA_NACIMIENTO, provinciaNacimieto, style);
				
			}
			
			// NOMBRE PADRE
			String nombrePadre = getValueDatoEspecifico(datosEspecificos, "NomPadre");
			setValue(row, COLUMN_NOMBRE_PADRE, nombrePadre, style);
			
			// NOMBRE MADRE
			String nombreMadre = getValueDatoEspecifico(datosEspecificos, "NomMadre");
			setValue(row, COLUMN_NOMBRE_MADRE, nombreMadre, style);
			
			// DATOS DIRECCION
			NodeList datosDireccionList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosDireccion");
			if( (datosDireccionList!=null) && (datosDireccionList.getLength()>0) ){
				Element datosDireccion = (Element)datosDireccionList.item(0);
				
				// DOMICILIO
				String domicilio = getValueDatoEspecifico(datosDireccion, "DatosVia");
				setValue(row, COLUMN_DOMICILIO_DIRECCION, domicilio, style);
				
				// LOCALIDAD
				String localidadNacimieto = getValueDatoEspecifico(datosDireccion, "Localidad");
				setValue(row, COLUMN_LOCALIDAD_DIRECCION, localidadNacimieto, style);
				
				// PROVINCIA
				String provinciaNacimieto = getValueDatoEspecifico(datosDireccion, "Provincia");
				setValue(row, COLUMN_PROVINCIA_DIRECCION, provinciaNacimieto, style);
				
			}
			
			// FECHA CADUCIDAD
			String fechaCaducidad = getValueDatoEspecifico(datosEspecificos, "FechaCaducidad");
			setValue(row, COLUMN_FECHA_CADUCIDAD, fechaCaducidad, style);
			
		}
		
		return row;
	}
	
	
	/**
	 * Inicializa los datos especificos antes de informarlos
	 * @param row
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		// Each column written by fillExcelDatosEspecificos is listed once here. A column added
		// there without a line here would not be blanked when its value is absent.
		setValue(row, COLUMN_NACIONALIDAD, "", style);
		setValue(row, COLUMN_SEXO, "", style);
		setValue(row, COLUMN_FECHA_NACIMIENTO, "", style);
		setValue(row, COLUMN_LOCALIDAD_NACIMIENTO, "", style);
		setValue(row, COLUMN_PROVINCIA_NACIMIENTO, "", style);
		setValue(row, COLUMN_NOMBRE_PADRE, "", style);
		setValue(row, COLUMN_NOMBRE_MADRE, "", style);
		setValue(row, COLUMN_DOMICILIO_DIRECCION, "", style);
		setValue(row, COLUMN_LOCALIDAD_DIRECCION, "", style);
		setValue(row, COLUMN_PROVINCIA_DIRECCION, "", style);
		setValue(row, COLUMN_FECHA_CADUCIDAD, "", style);
	}

}
