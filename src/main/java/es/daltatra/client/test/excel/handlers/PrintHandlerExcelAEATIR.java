/*
 * Writes a tax information response into spreadsheet rows, one block of rows per transmission.
 * getExcel walks the transmissions from ROW_INIT and writes each one's generic cells through the
 * superclass. It then hands the XML specific-data element to fillExcelDatosEspecificos, which
 * returns the last row it used so the next transmission starts just below. That method puts
 * single-value sections on the block's first row and lays each repeating section down from that
 * row in its own columns, so different lists sit side by side on shared rows. Economic items from
 * an irpf response are kept only when their box number is in the inherited casillasAceptadas list,
 * and their description is looked up by year and box through the "dbDatosRenta" bean.
 */
package es.daltatra.client.test.excel.handlers;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.bean.common.Transmisiones;
import es.daltatra.client.test.excel.PrintHandlerExcel;
import es.daltatra.client.test.gestusers.DatosRenta;
import es.daltatra.client.test.gestusers.db.DatosRentaDAO;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintHandlerExcelAEATIR extends PrintHandlerExcel {

	/**
	 * First row getExcel writes; each later transmission starts one row after the last row the
	 * previous one used.
	 */
	private static final int ROW_INIT = 4;
	
	/**
	 * The specific columns run contiguously from 8 to 51, and initDatosEspecificos blanks every
	 * one of them, so a column added here must also be added there to be cleared on new rows.
	 */
	private static final int COLUMN_CODIGO_RESPUESTA = 8;
	private static final int COLUMN_DESCRIPCION = 9;
	private static final int COLUMN_REFERENCIA = 10;
	private static final int COLUMN_FECHA_PROCESO = 11;
	private static final int COLUMN_NIF_SOLICITANTE = 12;
	private static final int COLUMN_NOMBRE_SOLICITANTE = 13;
	private static final int COLUMN_PRIMER_DECLARANTE = 14;
	private static final int COLUMN_SEGUNDO_TITULAR = 15;
	private static final int COLUMN_MODELO = 16;
	private static final int COLUMN_TRIBUTACION = 17;
	private static final int COLUMN_ORIGEN_DATOS = 18;
	private static final int COLUMN_TEXTO = 19;
	private static final int COLUMN_DESCRIPCION_CASILLA = 20;
	private static final int COLUMN_VALOR = 21;
	private static final int COLUMN_CASILLA = 22;
	private static final int COLUMN_DESCRIPCION_CASILLA_IRPF = 23;
	private static final int COLUMN_VALOR_IRPF = 24;
	private static final int COLUMN_DESCRIPCION_OTROS_DATOS = 25;
	private static final int COLUMN_VALOR_OTROS_DATOS = 26;
	private static final int COLUMN_FECHA_NACIMIENTO = 27;
	private static final int COLUMN_MINUSVALIA = 28;
	private static final int COLUMN_FECHA_CIVIL = 29;
	private static final int COLUMN_CONTENIDO_CIVIL = 30;
	private static final int COLUMN_DESCRIPCION_CONYUGE = 31;
	private static final int COLUMN_FECHA_NACIMIENTO_CONYUGE = 32;
	private static final int COLUMN_MINUSVALIA_CONYUGE = 33;
	private static final int COLUMN_NOMBRE_HIJO = 34;
	private static final int COLUMN_FECHA_NACIMIENTO_HIJO = 35;
	private static final int COLUMN_FECHA_ADOPCION = 36;
	private static final int COLUMN_MINUSVALIA_HIJO = 37;
	private static final int COLUMN_VINCULACION_HIJO = 38;
	private static final int COLUMN_NOMBRE_ASCENDIENTE = 39;
	private static final int COLUMN_FECHA_NACIMIENTO_ASCENDIENTE = 40;
	private static final int COLUMN_MINUSVALIA_ASCENDIENTE = 41;
	private static final int COLUMN_VINCULACION_ASCENDIENTE = 42;
	private static final int COLUMN_CONVIVENCIA_ASCENDIENTE = 43;
	private static final int COLUMN_CONTRIBUYENTE = 44;
	private static final int COLUMN_REFERENCIA_CATASTRAL = 45;
	private static final int COLUMN_TITULARIDAD = 46;
	private static final int COLUMN_CONTRIBUYENTE_INMUEBLE = 47;
	private static final int COLUMN_REFERENCIA_CATASTRAL_INMUEBLE = 48;
	private static final int COLUMN_TITULARIDAD_INMUEBLE = 49;
	private static final int COLUMN_USO_INMUEBLE = 50;
	private static final int COLUMN_RENTA_IMPUTADA = 51;
	
	/**
	 * Handed to the superclass's generic-data methods as a column bound; it is one past the last
	 * specific column, 51.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 52;
	
	/**
	 * Only the workbook path is taken, and it goes straight to the superclass.
	 */
	public PrintHandlerExcelAEATIR(String pathExcel) {
		super(pathExcel);
	}

	/**
	 * Returns the last row written for this transmission, at least row; the caller adds one to get
	 * the next block's start.
	 */
	@Override
	public int fillExcelDatosEspecificos(org.w3c.dom.Element datosEspecificos, int row, CellStyle style) {
		// Row's specific cells are blanked before anything is read, so a section absent from the
		// XML leaves empty cells rather than leftover sheet content.
		int ultimaFila = row;
		// Todos los Datos especificos son opcionales.
		
		initDatosEspecificos(row, style);
		
		// With a null element only the blanked first row remains and row itself is returned.
		if (datosEspecificos != null) {
			// CodRespuesta
			String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodRespuesta");
			setValue(row, COLUMN_CODIGO_RESPUESTA, codRetorno, style);
			
			// DescRespuesta
			String literalError = getValueDatoEspecifico(datosEspecificos, "DescRespuesta");
			setValue(row, COLUMN_DESCRIPCION, literalError, style);
			
			// Referencia
			String referencia = getValueDatoEspecifico(datosEspecificos, "Referencia");
			setValue(row, COLUMN_REFERENCIA, referencia, style);
			
			// The Referencia also goes into the inherited transmission-id column; getExcel calls
			// setDatosGenericos for this row before this method, so this write is the later one
			// for that cell.
			setValue(row, COLUMN_ID_TRANSMISION, referencia, style);
			
			// FechaProceso
			String fechaProceso = getValueDatoEspecifico(datosEspecificos, "FechaProceso");
			setValue(row, COLUMN_FECHA_PROCESO, fechaProceso, style);
			
			// Cabecera
			NodeList cabeceraList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Cabecera");
			// getElementsByTagNameNS searches every descendant in the element's own namespace, so
			// item(0) is the first Cabecera in document order; any later ones are ignored.
			if (cabeceraList != null && cabeceraList.getLength() > 0) {
				Element cabecera = (Element)cabeceraList.item(0);
				
				// NifSolicitante
				String nifSolicitante = getValueDatoEspecifico(cabecera, "NifSolicitante");
				setValue(row, COLUMN_NIF_SOLICITANTE, nifSolicitante, style);
				
				// NombreSolicitante
				String nombreSolicitante = getValueDatoEspecifico(cabecera, "NombreSolicitante");
				setValue(row, COLUMN_NOMBRE_SOLICITANTE, nombreSolicitante, style);
				
				// PrimerDeclarante
				String primerDeclarante = getValueDatoEspecifico(cabecera, "PrimerDeclarante");
				setValue(row, COLUMN_PRIMER_DECLARANTE, primerDeclarante, style);
				
				// SegundoTitular
				String segundoTitular = getValueDatoEspecifico(cabecera, "SegundoTitular");
				setValue(row, COLUMN_SEGUNDO_TITULAR, segundoTitular, style);
				
				// Modelo
				String modelo = getValueDatoEspecifico(cabecera, "Modelo");
				setValue(row, COLUMN_MODELO, modelo, style);
				
				// Tributacion
				String tributacion = getValueDatoEspecifico(cabecera, "Tributacion");
				setValue(row, COLUMN_TRIBUTACION, tributacion, style);
				
				// OrigenDatos
				String origenDatos = getValueDatoEspecifico(cabecera, "OrigenDatos");
				setValue(row, COLUMN_ORIGEN_DATOS, origenDatos, style);
			}
			
			// Imputaciones
			NodeList imputaciones = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Imputaciones");
			
			// irpf
			NodeList irpf = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "irpf");
			
			// DatosEconomicos
			NodeList datosEconomicosList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosEconomicos");
			// filaDatos is the row cursor for economic items; it starts on the block's first row
			// and moves only after a written item.
			int contDatos = 0;
			int filaDatos = row;
			// Only the first DatosEconomicos element is read; each of its child nodes is cast to
			// Element, so every child must be an element node.
			if (datosEconomicosList != null && datosEconomicosList.getLength() > 0) {
				NodeList datosEconomicosHijosList = 
						datosEconomicosList.item(0).getChildNodes();
				while (contDatos < datosEconomicosHijosList.getLength()) {
					// Rows after the first get blanked generic cells and freshly initialised
					// specific cells here. This loop runs before the children, ascendants,
					// dwellings and properties loops because initDatosEspecificos clears their
					// columns too; moving those loops earlier would let this reset wipe their
					// values on shared rows.
					if (filaDatos > row) {
						/*
						 * En las filas siguientes a la primera, dejamos en blanco los datos genericos
						 * e inicializamos los datos especificos de la nueva fila.
						 */
						
						// Datos genericos
						setDatosGenericosBlank(filaDatos, COLUMN_POST_DATOS_GENERICOS, style);
						
						// Datos especificos
						initDatosEspecificos(filaDatos, style);
					}
					
					// Dato
					Element dato = (Element)datosEconomicosHijosList.item(contDatos);
					
					// El valor se compone como signo + parte entera + "." + parte decimal.
					/*
					 * Signo: 1 signo ("+" ó "-") ó blanco (positivo)
					 * Parte entera
					 * Separador decimal (siempre un punto)
					 * Parte decimal
					 */
					
					/*
					 * Por defecto (Imputaciones) se usan las columnas descripcion casilla y valor;
					 * para Irpf se usan las columnas de descripcion casilla y valor de Irpf.
					 */
					int column_descripcion = COLUMN_DESCRIPCION_CASILLA;
					// These defaults stay in force when the response has neither Imputaciones nor
					// irpf, so the value goes to columns 20 and 21 with an empty description.
					int column_valor = COLUMN_VALOR;
					String descripcion = "";
					
					// Only the irpf branch assigns rellenar; the other branches leave it false
					// without affecting whether a value is written.
					boolean rellenar = false;
					
					// Imputaciones wins when both sections appear anywhere under the element; its
					// items carry a Texto written to column 19 and keep the default columns.
					if (imputaciones != null && imputaciones.getLength() > 0) {
						// Texto
						String texto = getValueDatoEspecifico(dato, "Texto");
						setValue(filaDatos, COLUMN_TEXTO, texto, style);
					} else if (irpf != null && irpf.getLength() > 0) {
						// Casilla (en Imputaciones no existe)
						String texto = getValueDatoEspecifico(dato, "Casilla");
						
						// Filtra el dato por la casilla, que para aeat irpf solo aceptamos cierto números
						rellenar = isInSetCasillas(casillasAceptadas,Integer.parseInt(texto));
						
						// An accepted box gets its description from the DatosRenta row for the
						// inherited anio and this box, and its value goes to columns 23 and 24
						// instead of the defaults.
						if(rellenar){
							setValue(filaDatos, COLUMN_CASILLA, texto, style);
							DatosRentaDAO datosRentaDAO = 
									(DatosRentaDAO)getBean("dbDatosRenta");
							DatosRenta datosRenta = 
									datosRentaDAO.selectByAnioCasilla(anio, new Long(texto));
							descripcion = datosRenta.getDescripcion();
							column_descripcion = COLUMN_DESCRIPCION_CASILLA_IRPF;
							column_valor = COLUMN_VALOR_IRPF;
						}else{
							// A -1 on both columns marks the item as rejected; the check further
							// down then skips writing it and leaves the row cursor where it is, so
							// the next accepted item reuses that row.
							column_descripcion = -1;
							column_valor = -1;
						}
					}
					
					// Signo
					String signo = getValueDatoEspecifico(dato, "Signo");
					
					// Enteros
					String enteros = getValueDatoEspecifico(dato, "Enteros");
					
					// Decimales
					String decimales = getValueDatoEspecifico(dato, "Decimales");
					
					// Both indices are either real columns or -1 together, so this test only
					// separates accepted from rejected irpf items.
					if(column_valor > -1 && column_descripcion > -1){
						// Tratamiento nulls
						if (enteros == null || "".equalsIgnoreCase(enteros)) {
							// Missing parts become zero: with Signo "+", Enteros null and
							// Decimales empty the text built below is "+0.0".
							enteros = "0";
						}
						if (decimales == null || "".equalsIgnoreCase(decimales)) {
							decimales = "0";
						}
						
						
						// Valor
						setValue(filaDatos, column_descripcion, descripcion, style);
						// Integer.parseInt drops leading zeros from the integer part: Signo "-",
						// Enteros "00012" and Decimales "50" give "-12.50". Decimales is appended
						// as it stands.
						String valor = signo + Integer.parseInt(enteros) + "." + decimales;
						setNumericValue(filaDatos, column_valor, valor, style);
						
						if (contDatos + 1 < datosEconomicosHijosList.getLength()) {
							// Every written item but the last moves the cursor down one row, so the
							// cursor ends on the last written row: three items from row 4 fill rows
							// 4 to 6 and leave the cursor at 6.
							filaDatos++;
						}
					}
					
					contDatos++;
				}
			}
			// Each list keeps its own cursor starting at row, and ultimaFila keeps the largest so
			// far, so the block is as tall as its longest list.
			if (ultimaFila < filaDatos) {
				ultimaFila = filaDatos;
			}
			
			// OtrosDatos (solo en Irpf)
			int contOtrosDatos = 0;
			// This cursor also starts at row, so other data shares rows with the economic items in
			// columns 25 and 26; it blanks no rows itself.
			int filaOtrosDatos = row;
			// OtrosDatos is read only when an irpf element is present anywhere under the specific
			// data.
			if (irpf != null && irpf.getLength() > 0) {
				NodeList otrosDatosList = 
						datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "OtrosDatos");
				if (otrosDatosList != null && otrosDatosList.getLength() > 0) {
					NodeList otrosDatosHijosList = 
							otrosDatosList.item(0).getChildNodes();
					while (contOtrosDatos < otrosDatosHijosList.getLength()) {
						// DetalleOtrosDatos
						Element dato = (Element)otrosDatosHijosList.item(contOtrosDatos);
						
						// Descripcion
						String texto = getValueDatoEspecifico(dato, "Descripcion");
						setValue(filaOtrosDatos, COLUMN_DESCRIPCION_OTROS_DATOS, texto, style);
						
						// Mismo comentario que para los datos de la celda "Valor".
						
						// Signo
						String signo = getValueDatoEspecifico(dato, "Signo");
						
						// Enteros
						String enteros = getValueDatoEspecifico(dato, "Enteros");
						
						// Decimales
						String decimales = getValueDatoEspecifico(dato, "Decimales");
						
						// Tratamiento nulls
						if (enteros == null || "".equalsIgnoreCase(enteros)) {
							enteros = "0";
						}
						if (decimales == null || "".equalsIgnoreCase(decimales)) {
							decimales = "0";
						}
						
						// Valor
						String valor = signo + Integer.parseInt(enteros) + "." + decimales;
						// The value is built the same way as the economic values above, including
						// zero defaults and leading zeros dropped from the integer part.
						setNumericValue(filaOtrosDatos, COLUMN_VALOR_OTROS_DATOS, valor, style);
						
						if (contOtrosDatos + 1 < otrosDatosHijosList.getLength()) {
							filaOtrosDatos++;
						}
						
						contOtrosDatos++;
					}
				}
			}
			// Taking the larger cursor keeps ultimaFila correct whichever list turns out longer.
			if (ultimaFila < filaOtrosDatos) {
				ultimaFila = filaOtrosDatos;
			}			
			
			// DatosPersonales
			NodeList datosPersonalesList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosPersonales");
			// Personal data has one value per field, so it goes only on the block's first row.
			if (datosPersonalesList != null && datosPersonalesList.getLength() > 0) {
				Element datosPersonales = (Element)datosPersonalesList.item(0);
				
				// FechaNacimiento
				String fechaNacimiento = getValueDatoEspecifico(datosPersonales, "FechaNacimiento");
				setValue(row, COLUMN_FECHA_NACIMIENTO, fechaNacimiento, style);

				// Minusvalia
				String minusvalia = getValueDatoEspecifico(datosPersonales, "Minusvalia");
				setValue(row, COLUMN_MINUSVALIA, minusvalia, style);
				
				// Fecha
				String fecha = getValueDatoEspecifico(datosPersonales, "Fecha");
				setValue(row, COLUMN_FECHA_CIVIL, fecha, style);
				
				// Contenido
				String contenidoEstado = getValueDatoEspecifico(datosPersonales, "Contenido");
				setValue(row, COLUMN_CONTENIDO_CIVIL, contenidoEstado, style);
			}
			
			// DatosConyuge
			NodeList datosConyugeList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosConyuge");
			// Spouse data, like personal data, is written only to the first row, using the first
			// DatosConyuge found.
			if (datosConyugeList != null && datosConyugeList.getLength() > 0) {
				Element datosConyuge = (Element)datosConyugeList.item(0);
				
				// Literal
				String fechaNacimiento = getValueDatoEspecifico(datosConyuge, "Literal");
				setValue(row, COLUMN_DESCRIPCION_CONYUGE, fechaNacimiento, style);

				// FechaNacimiento
				String minusvalia = getValueDatoEspecifico(datosConyuge, "FechaNacimiento");
				setValue(row, COLUMN_FECHA_NACIMIENTO_CONYUGE, minusvalia, style);
				
				// Minusvalia
				String fecha = getValueDatoEspecifico(datosConyuge, "Minusvalia");
				setValue(row, COLUMN_MINUSVALIA_CONYUGE, fecha, style);
			}
			
			// DatosHijos
			NodeList datosHijosList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosHijos");
			int contDatosHijos = 0;
			// Children start on the block's first row and take one row each; with three children
			// from row 4 the cursor ends at 6.
			int filaHijos = row;
			if (datosHijosList != null && datosHijosList.getLength() > 0) {
				NodeList datosHijosHijosList = 
						datosHijosList.item(0).getChildNodes();
				while (contDatosHijos < datosHijosHijosList.getLength()) {
					// Datos de un hijo
					Element datosHijos = (Element)datosHijosHijosList.item(contDatosHijos);
					
					// Nombre
					String nombre = getValueDatoEspecifico(datosHijos, "Nombre");
					setValue(filaHijos, COLUMN_NOMBRE_HIJO, nombre, style);
					
					// FechaNacimiento
					String fechaNacimiento = getValueDatoEspecifico(datosHijos, "FechaNacimiento");
					setValue(filaHijos, COLUMN_FECHA_NACIMIENTO_HIJO, fechaNacimiento, style);
					
					// FechaAdopcion
					String fecha = getValueDatoEspecifico(datosHijos, "FechaAdopcion");
					setValue(filaHijos, COLUMN_FECHA_ADOPCION, fecha, style);
					
					// Minusvalia
					String minusvaliaHijo = getValueDatoEspecifico(datosHijos, "Minusvalia");
					setValue(filaHijos, COLUMN_MINUSVALIA_HIJO, minusvaliaHijo, style);
					
					// Vinculacion
					String vinculacion = getValueDatoEspecifico(datosHijos, "Vinculacion");
					setValue(filaHijos, COLUMN_VINCULACION_HIJO, vinculacion, style);
					
					// The cursor moves only between items, so it ends on the last child's row
					// instead of one past it.
					if (contDatosHijos + 1 < datosHijosHijosList.getLength()) {
						filaHijos++;
					}
					
					contDatosHijos++;
				}
			}
			// Children can make the block taller than the economic items, in which case their last
			// row becomes the return value.
			if (ultimaFila < filaHijos) {
				ultimaFila = filaHijos;
			}
			
			// DatosAscendientes
			NodeList datosAscendienteList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosAscendientes");
			int contDatosAscendientes = 0;
			// Ascendants follow the same per-row layout as children, in columns 39 to 43.
			int filaDatosAcendientes = row;
			if (datosAscendienteList != null && datosAscendienteList.getLength() > 0) {
				NodeList datosAscendientesHijosList = 
						datosAscendienteList.item(0).getChildNodes();
				while (contDatosAscendientes < datosAscendientesHijosList.getLength()) {
					// Datos de un ascendiente
					Element datosAscendientes = (Element)datosAscendientesHijosList.item(contDatosAscendientes);
					
					// Nombre
					String nombre = getValueDatoEspecifico(datosAscendientes, "Nombre");
					setValue(filaDatosAcendientes, COLUMN_NOMBRE_ASCENDIENTE, nombre, style);
					
					// FechaNacimiento
					String fechaNacimiento = getValueDatoEspecifico(datosAscendientes, "FechaNacimiento");
					setValue(filaDatosAcendientes, COLUMN_FECHA_NACIMIENTO_ASCENDIENTE, fechaNacimiento, style);
					
					// Minusvalia
					String minusvalia = getValueDatoEspecifico(datosAscendientes, "Minusvalia");
					setValue(filaDatosAcendientes, COLUMN_MINUSVALIA_ASCENDIENTE, minusvalia, style);
					
					// Vinculacion
					String vinculacion = getValueDatoEspecifico(datosAscendientes, "Vinculacion");
					setValue(filaDatosAcendientes, COLUMN_VINCULACION_ASCENDIENTE, vinculacion, style);
					
					// Convivencia
					String convivencia = getValueDatoEspecifico(datosAscendientes, "Convivencia");
					setValue(filaDatosAcendientes, COLUMN_CONVIVENCIA_ASCENDIENTE, convivencia, style);
					
					if (contDatosAscendientes + 1 < datosAscendientesHijosList.getLength()) {
						filaDatosAcendientes++;
					}
					
					contDatosAscendientes++;
				}
			}
			// Keeps ultimaFila at the tallest list after ascendants are counted.
			if (ultimaFila < filaDatosAcendientes) {
				ultimaFila = filaDatosAcendientes;
			}
			
			// DatosViviendas
			NodeList datosViviendaList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosViviendas");
			int contDatosViviendas = 0;
			// Dwellings use columns 44 to 46 and the same one-item-per-row cursor starting at row.
			int filaDatosViviendas = row;
			if (datosViviendaList != null && datosViviendaList.getLength() > 0) {
				NodeList datosViviendaListHijosList = 
						datosViviendaList.item(0).getChildNodes();
				while (contDatosViviendas < datosViviendaListHijosList.getLength()) {
					// Datos de una vivienda
					Element datosVivienda = (Element)datosViviendaListHijosList.item(contDatosViviendas);
					
					// Contribuyente
					String contribuyente = getValueDatoEspecifico(datosVivienda, "Contribuyente");
					setValue(filaDatosViviendas, COLUMN_CONTRIBUYENTE, contribuyente, style);
					
					// RefCatastral
					String refCatastral = getValueDatoEspecifico(datosVivienda, "RefCatastral");
					setValue(filaDatosViviendas, COLUMN_REFERENCIA_CATASTRAL, refCatastral, style);
					
					// Titularidad
					String titularidad = getValueDatoEspecifico(datosVivienda, "Titularidad");
					setValue(filaDatosViviendas, COLUMN_TITULARIDAD, titularidad, style);
					
					if (contDatosViviendas + 1 < datosViviendaListHijosList.getLength()) {
						filaDatosViviendas++;
					}
					
					contDatosViviendas++;
				}
			}
			// Keeps ultimaFila at the tallest list after dwellings are counted.
			if (ultimaFila < filaDatosViviendas) {
				ultimaFila = filaDatosViviendas;
			}
			
			// DatosRestoInmuebles
			NodeList datosRestoInmueblesList = 
					datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosRestoInmuebles");
			int contDatosInmuebles = 0;
			// Other properties use columns 47 to 51 and the same cursor rule as the lists above.
			int filaDatosInmuebles = row;
			if (datosRestoInmueblesList != null && datosRestoInmueblesList.getLength() > 0) {
				NodeList datosRestoInmueblesListHijosList = 
						datosRestoInmueblesList.item(0).getChildNodes();
				while (contDatosInmuebles < datosRestoInmueblesListHijosList.getLength()) {
					// Datos de un inmueble
					Element datosInmueble = (Element)datosRestoInmueblesListHijosList.item(contDatosInmuebles);
					
					// Contribuyente
					String contribuyente = getValueDatoEspecifico(datosInmueble, "Contribuyente");
					setValue(filaDatosInmuebles, COLUMN_CONTRIBUYENTE_INMUEBLE, contribuyente, style);
					
					// RefCatastral
					String refCatastral = getValueDatoEspecifico(datosInmueble, "RefCatastral");
					setValue(filaDatosInmuebles, COLUMN_REFERENCIA_CATASTRAL_INMUEBLE, refCatastral, style);
					
					// Titularidad
					String titularidad = getValueDatoEspecifico(datosInmueble, "Titularidad");
					setValue(filaDatosInmuebles, COLUMN_TITULARIDAD_INMUEBLE, titularidad, style);
					
					// Uso
					String usoInmueble = getValueDatoEspecifico(datosInmueble, "Uso");
					setValue(filaDatosInmuebles, COLUMN_USO_INMUEBLE, usoInmueble, style);
					
					// RentaImputada
					String rentaImputada = getValueDatoEspecifico(datosInmueble, "RentaImputada");
					// A non-empty RentaImputada is written as a number after swapping a decimal
					// comma for a point, so "1234,56" becomes "1234.56". A null or empty value is
					// passed as text instead.
					if (rentaImputada != null && !"".equalsIgnoreCase(rentaImputada)) {
						setNumericValue(filaDatosInmuebles, COLUMN_RENTA_IMPUTADA, rentaImputada.replace(',', '.'), style);
					} else {
						setValue(filaDatosInmuebles, COLUMN_RENTA_IMPUTADA, rentaImputada, style);
					}
					
					if (contDatosInmuebles + 1 < datosRestoInmueblesListHijosList.getLength()) {
						filaDatosInmuebles++;
					}
					
					contDatosInmuebles++;
				}
			}
			// The properties list is the last list checked, so ultimaFila now holds the last row
			// used by any list.
			if (ultimaFila < filaDatosInmuebles) {
				ultimaFila = filaDatosInmuebles;
			}			
		}
		
		// This is the highest cursor among the lists, which is the last row any list wrote. It
		// stays equal to row when no list wrote an item.
		return ultimaFila;
	}
	
	/**
	 * Lays out every transmission of the response, each starting right below the previous block;
	 * when a block fills rows 4 to 6, the next one starts at 7.
	 */
	@Override
	public void getExcel(Respuesta respuesta) {
		int row = ROW_INIT;
		
		// The same Atributos are passed with every transmission to the generic-data writer.
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		Iterator<TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		
		// contStyle counts transmissions, so each block asks getStyleRow for a style by its own
		// index and all rows of one block share that style.
		int contStyle = 0;
		
		while (itTransmisionDatos.hasNext()) {
			// Dejamos en blanco los datos genericos de la fila
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS,
					getStyleRow(contStyle));

			// Siguiente transmisión de datos
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			
			// The specific data is cast to a DOM Element before it is handed to
			// fillExcelDatosEspecificos, which reads it through the DOM API.
			setDatosGenericos(transmisionDatos, atributos, row,
					COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));

			// Datos específicos; devuelve la última fila utilizada.
			row = fillExcelDatosEspecificos((org.w3c.dom.Element) transmisionDatos.getDatosEspecificos(),
					row, getStyleRow(contStyle));

			// Pasamos al siguiente estilo y a la siguiente fila
			contStyle++;
			// The returned row is the block's last used row, so this increment moves to the first
			// free row.
			row++;			
		}
	}
	
	/**
	 * Writes an empty string with the given style into every specific column from 8 to 51 of one
	 * row. fillExcelDatosEspecificos calls it for the block's first row and for each later row the
	 * economic items reach.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		// Inicializa en blanco los datos específicos
		
		// CODIGO RESPUESTA
		setValue(row, COLUMN_CODIGO_RESPUESTA, "", style);
		// DESCRIPCION 
		setValue(row, COLUMN_DESCRIPCION, "", style);
		// REFERENCIA
		setValue(row, COLUMN_REFERENCIA, "", style);
		// FECHA PROCESO 
		setValue(row, COLUMN_FECHA_PROCESO, "", style);
		// NIF SOLICITANTE
		setValue(row, COLUMN_NIF_SOLICITANTE, "", style);
		// NOMBRE SOLICITANTE
		setValue(row, COLUMN_NOMBRE_SOLICITANTE, "", style);
		// PRIMER DECLARANTE
		setValue(row, COLUMN_PRIMER_DECLARANTE, "", style);
		// SEGUNDO TITULAR
		setValue(row, COLUMN_SEGUNDO_TITULAR, "", style);
		// MODELO
		setValue(row, COLUMN_MODELO, "", style);
		// TRIBUTACION
		setValue(row, COLUMN_TRIBUTACION, "", style);			
		// ORIGEN DATOS
		setValue(row, COLUMN_ORIGEN_DATOS, "", style);
		// TEXTO
		setValue(row, COLUMN_TEXTO, "", style);
		// DESCRIPCION CASILLA
		setValue(row, COLUMN_DESCRIPCION_CASILLA, "", style);
		// VALOR
		setValue(row, COLUMN_VALOR, "", style);

		// CASILLA
		setValue(row, COLUMN_CASILLA, "", style);
		// DESCRIPCION CASILLA IRPF
		setValue(row, COLUMN_DESCRIPCION_CASILLA_IRPF, "", style);
		// VALOR IRPF
		setValue(row, COLUMN_VALOR_IRPF, "", style);
		
		// DESCRIPCION OTROS DATOS
		setValue(row, COLUMN_DESCRIPCION_OTROS_DATOS, "", style);
		// VALOR OTROS DATOS
		setValue(row, COLUMN_VALOR_OTROS_DATOS, "", style);

		// FECHA DE NACIMIENTO
		setValue(row, COLUMN_FECHA_NACIMIENTO, "", style);
		// MINUSVALIA
		setValue(row, COLUMN_MINUSVALIA, "", style);
		// FECHA CIVIL
		setValue(row, COLUMN_FECHA_CIVIL, "", style);
		// CONTENIDO CIVIL
		setValue(row, COLUMN_CONTENIDO_CIVIL, "", style);			
		// DESCRIPCION CONYUGE
		setValue(row, COLUMN_DESCRIPCION_CONYUGE, "", style);
		// FECHA NACIMIENTO CONYUGE
		setValue(row, COLUMN_FECHA_NACIMIENTO_CONYUGE, "", style);
		// MINUSVALIA CONYUGE
		setValue(row, COLUMN_MINUSVALIA_CONYUGE, "", style);
		// NOMBRE HIJO
		setValue(row, COLUMN_NOMBRE_HIJO, "", style);

		// FECHA NACIMIENTO
		setValue(row, COLUMN_FECHA_NACIMIENTO_HIJO, "", style);
		// FECHA ADOPCION
		setValue(row, COLUMN_FECHA_ADOPCION, "", style);
		// MINUSVALIA
		setValue(row, COLUMN_MINUSVALIA_HIJO, "", style);
		// VINCULACION HIJO
		setValue(row, COLUMN_VINCULACION_HIJO, "", style);			
		// NOMBRE ASCENDIENTE
		setValue(row, COLUMN_NOMBRE_ASCENDIENTE, "", style);
		// FECHA NACIMIENTO ASCENDIENTE
		setValue(row, COLUMN_FECHA_NACIMIENTO_ASCENDIENTE, "", style);
		// MINUSVALIA ASCENDIENTE
		setValue(row, COLUMN_MINUSVALIA_ASCENDIENTE, "", style);
		// VINCULACION ASCENDIENTE
		setValue(row, COLUMN_VINCULACION_ASCENDIENTE, "", style);
		
		// CONVIVENCIA ASCENDIENTE
		setValue(row, COLUMN_CONVIVENCIA_ASCENDIENTE, "", style);

		// CONTRIBUYENTE
		setValue(row, COLUMN_CONTRIBUYENTE, "", style);
		// REFERENCIA CATASTRAL
		setValue(row, COLUMN_REFERENCIA_CATASTRAL, "", style);
		// TITULARIDAD
		setValue(row, COLUMN_TITULARIDAD, "", style);

		// CONTRIBUYENTE INMUEBLE
		setValue(row, COLUMN_CONTRIBUYENTE_INMUEBLE, "", style);
		// REFERENCIA CATASTRAL INMUEBLE
		setValue(row, COLUMN_REFERENCIA_CATASTRAL_INMUEBLE, "", style);
		// TITULARIDAD INMUEBLE
		setValue(row, COLUMN_TITULARIDAD_INMUEBLE, "", style);
		// USO INMUEBLE
		setValue(row, COLUMN_USO_INMUEBLE, "", style);
		// Renta Imputada
		setValue(row, COLUMN_RENTA_IMPUTADA, "", style);
	}
	
	/**
	 * Linear search that parses each list entry as an int and stops at the first match. It gives
	 * false for an empty list, and with entries "1" and "5" and casilla 5 it returns true on the
	 * second pass. Every entry it reaches must parse, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private boolean isInSetCasillas(List<String> casillas, int casilla){
		int i = 0;
		boolean encontrada = false;
		while(i < casillas.size() && !encontrada){
			// The comparison is between ints, so an entry such as "07" matches box 7.
			encontrada = casilla == Integer.parseInt(casillas.get(i));
			i++;
		}
		return encontrada;
	}
	
}
