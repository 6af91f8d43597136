/*
 * Writes income-tax response data, taken from XML, into spreadsheet rows. getExcel walks the
 * transmissions of a Respuesta starting at row 4 and writes each one's generic columns through the
 * inherited helpers. It then passes that transmission's datosEspecificos element to
 * fillExcelDatosEspecificos, which blanks columns 8 to 51 of the row and reads the CabeceraRenta
 * header. The TipoRespuesta value then selects either a long IR layout or a shorter layout used
 * for every other value. Each repeating group is written downward from the same start row in its
 * own columns, and the method returns the highest row any group reached, so getExcel starts the
 * next transmission below it.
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

/**
 * Handler para pintar en Excel los datos de las respuestas IRPF/IMP.
 */
public class PrintHandlerExcelAEATIRV3 extends PrintHandlerExcel {

	/**
	 * First sheet row written; getExcel places the first transmission here and moves one row past
	 * each transmission's last row.
	 */
	private static final int ROW_INIT = 4;
	/**
	 * Columns 8 to 11 hold the header fields that are filled whenever a CabeceraRenta element
	 * exists, whatever the response type.
	 */
	private static final int COLUMN_CODIGO_RESPUESTA = 8;
	private static final int COLUMN_DESCRIPCION = 9;
	private static final int COLUMN_REFERENCIA = 10;
	private static final int COLUMN_FECHA_PROCESO = 11;
	
	/**
	 * Columns 12 to 18 are filled only by the IR layout, from the first CabeceraRenta element.
	 */
	private static final int COLUMN_NIF_SOLICITANTE= 12;
	private static final int COLUMN_NOMBRE_SOLICITANTE= 13;
	private static final int COLUMN_PRIMER_DECLARANTE= 14;
	private static final int COLUMN_SEGUNDO_TITULAR= 15;
	private static final int COLUMN_MODELO= 16;
	private static final int COLUMN_TRIBUTACION= 17;
	private static final int COLUMN_ORIGEN_DATOS= 18;
	private static final int COLUMN_TEXTO= 19;
	private static final int COLUMN_DESCRIPCION_CASILLA= 20;
	private static final int COLUMN_VALOR= 21;
	private static final int COLUMN_CASILLA= 22;
	/**
	 * Columns 22 to 24 receive DatosEconomicos entries only when an irpf element exists and the
	 * box is accepted; columns 20 and 21 take the entries in every other case.
	 */
	private static final int COLUMN_DESCRIPCION_CASILLA_IRPF= 23;
	private static final int COLUMN_VALOR_IRPF= 24;
	private static final int COLUMN_DESCRIPCION_OTROS_DATOS= 25;
	private static final int COLUMN_VALOR_OTROS_DATOS= 26;
	private static final int COLUMN_FECHA_NACIMIENTO= 27;
	private static final int COLUMN_MINUSVALIA= 28;
	private static final int COLUMN_FECHA_CIVIL= 29;
	private static final int COLUMN_CONTENIDO_CIVIL= 30;
	private static final int COLUMN_DESCRIPCION_CONYUGE= 31;
	private static final int COLUMN_FECHA_NACIMIENTO_CONYUGE= 32;
	private static final int COLUMN_MINUSVALIA_CONYUGE= 33;
	private static final int COLUMN_NOMBRE_HIJO= 34;
	private static final int COLUMN_FECHA_NACIMIENTO_HIJO= 35;
	private static final int COLUMN_FECHA_ADOPCION= 36;
	private static final int COLUMN_MINUSVALIA_HIJO= 37;
	private static final int COLUMN_VINCULACION_HIJO= 38;
	private static final int COLUMN_NOMBRE_ASCENDIENTE= 39;
	private static final int COLUMN_FECHA_NACIMIENTO_ASCENDIENTE= 40;
	private static final int COLUMN_MINUSVALIA_ASCENDIENTE= 41;
	private static final int COLUMN_VINCULACION_ASCENDIENTE= 42;
	private static final int COLUMN_CONVIVENCIA_ASCENDIENTE= 43;
	private static final int COLUMN_CONTRIBUYENTE= 44;
	private static final int COLUMN_REFERENCIA_CATASTRAL= 45;
	private static final int COLUMN_TITULARIDAD= 46;
	private static final int COLUMN_CONTRIBUYENTE_INMUEBLE= 47;
	private static final int COLUMN_REFERENCIA_CATASTRAL_INMUEBLE= 48;
	private static final int COLUMN_TITULARIDAD_INMUEBLE= 49;
	private static final int COLUMN_USO_INMUEBLE= 50;
	private static final int COLUMN_RENTA_IMPUTADA= 51;
	/**
	 * Passed as the column bound to the inherited generic-column helpers; it is one more than 51,
	 * the last specific column this class writes.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS= 52;
	
	
	/**
	 * Compared ignoring case with the TipoRespuesta text, so "ir" also selects the IR layout; any
	 * other value, including the empty default left when no CabeceraRenta exists, takes the other
	 * branch.
	 */
	private static final String TIPO_IRPF ="IR";
	private static final String TIPO_IMP ="IM";
	
	public PrintHandlerExcelAEATIRV3(String pathExcel) {
		super(pathExcel);
	}

	/**
	 * Fills the specific columns for one transmission starting at row and returns the last row
	 * written, which is row itself when datosEspecificos is null or holds no repeating data. Every
	 * element is searched in the namespace of datosEspecificos, so tags in another namespace are
	 * not found.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		int ultimaFila = row;
		// The start row is blanked first, so every specific cell of that row gets the style even
		// when the XML lacks the matching element.
		initDatosEspecificos(row, style);
		if (datosEspecificos != null){
			//Miramos si es irpf o imp
			NodeList cabeceraList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "CabeceraRenta");
			String tipoRespuesta = "";
			if (cabeceraList != null && cabeceraList.getLength()>0){
				Element cabecera = (Element) cabeceraList.item(0);
				String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodRet");
				setValue(row,COLUMN_CODIGO_RESPUESTA,codRetorno,style);
			
				String literalError = getValueDatoEspecifico(datosEspecificos, "DescripcionError"); 
				setValue(row,COLUMN_DESCRIPCION,literalError,style);
				
				String referencia= getValueDatoEspecifico(datosEspecificos, "Referencia");
				setValue(row,COLUMN_REFERENCIA,referencia,style);
				// The reference is also written into the inherited transmission-id column, after
				// getExcel has already written the generic columns for this row.
				setValue(row,COLUMN_ID_TRANSMISION,referencia,style);
				
				String fechaProceso = getValueDatoEspecifico(datosEspecificos, "FechaEmision");
				setValue(row,COLUMN_FECHA_PROCESO,fechaProceso,style);
				
				// Stays empty when there is no CabeceraRenta, which sends the flow to the non-IR
				// branch below.
				tipoRespuesta = getValueDatoEspecifico(datosEspecificos, "TipoRespuesta");
			}
			// Only the presence of these elements matters: irpf switches on box filtering in both
			// branches, while Imputaciones is checked only in the non-IR branch.
			NodeList imputaciones = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Imputaciones");
			NodeList irpf = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "irpf");
			if (TIPO_IRPF.equalsIgnoreCase(tipoRespuesta)){
				
				//Cabecera
				
				NodeList cabeceraRentaList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "CabeceraRenta");
				// Only the first CabeceraRenta element is used, and all of its fields go on the
				// start row.
				if (cabeceraRentaList != null && cabeceraRentaList.getLength()>0){
					Element cabeceraRenta = (Element) cabeceraRentaList.item(0);
					String datoEspecifico;
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "NifSolicitante");
					setValue(row,COLUMN_NIF_SOLICITANTE,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "NombreSolicitante");
					setValue(row,COLUMN_NOMBRE_SOLICITANTE,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "PrimerDeclarante");
					setValue(row,COLUMN_PRIMER_DECLARANTE,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "SegundoTitular");
					setValue(row,COLUMN_SEGUNDO_TITULAR,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "Modelo");
					setValue(row,COLUMN_MODELO,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "Tributacion");
					setValue(row,COLUMN_TRIBUTACION,datoEspecifico,style);
					
					datoEspecifico = getValueDatoEspecifico(cabeceraRenta, "OrigenDatos");
					setValue(row,COLUMN_ORIGEN_DATOS,datoEspecifico,style);
				}
				
				//DatosEconomicos
				
				NodeList datosEconomicosList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosEconomicos");
				int contDatos = 0;
				
				// filaDatos starts at the transmission's first row and moves down only as entries
				// are written.
				int filaDatos = row;
				if (datosEconomicosList != null && datosEconomicosList.getLength()>0){
					while (contDatos < datosEconomicosList.getLength()){
						// Rows below the start row get their generic columns blanked and their
						// specific columns initialised before use, so continuation rows carry the
						// same style as the first.
						if (filaDatos> row){
	    					setDatosGenericosBlank(filaDatos, COLUMN_POST_DATOS_GENERICOS, style);
	    					initDatosEspecificos(filaDatos, style);
						}
						Element dato = (Element) datosEconomicosList.item(contDatos);
						
						int column_descripcion = COLUMN_DESCRIPCION_CASILLA;
						int column_valor = COLUMN_VALOR;
						String descripcion = "";
						String texto;
						boolean rellenar = false;
						
						// With an irpf element present, only boxes listed in casillasAceptadas are
						// written, to the IRPF columns with the description looked up by anio and
						// box number; a rejected box sets both columns to -1 so the write below is
						// skipped. Without irpf, every entry goes to columns 20 and 21 with an
						// empty description.
						if (irpf != null && irpf.getLength()>0){	
							texto = getValueDatoEspecifico(dato, "DECasilla");
							// A DECasilla that is not an integer makes Integer.parseInt throw
							// NumberFormatException, which ends the whole method.
							rellenar = isInSetCasillas(casillasAceptadas, Integer.parseInt(texto));
							if (rellenar) {
								setValue(filaDatos,COLUMN_CASILLA,texto,style);
								DatosRentaDAO datosRentaDAO = (DatosRentaDAO) getBean("dbDatosRenta");
								DatosRenta datosRenta = datosRentaDAO.selectByAnioCasilla(anio,new Long(texto));
								// When the DAO returns null for this year and box, the description
								// stays as the empty string.
								if (datosRenta != null)
									descripcion = datosRenta.getDescripcion();
								
								column_descripcion = COLUMN_DESCRIPCION_CASILLA_IRPF;
								column_valor = COLUMN_VALOR_IRPF;
							} else {
								column_descripcion = -1;
								column_valor = -1;
							}
						}
						
						String signo = getValueDatoEspecifico(dato, "DESigno");
						String enteros = getValueDatoEspecifico(dato, "DEEnteros");
						String decimales = getValueDatoEspecifico(dato, "DEDecimales");
						
						// The row advances only for entries that were written, and not after the
						// last entry. Three accepted entries starting at row 4 land on rows 4, 5
						// and 6, and filaDatos ends at 6.
						if (column_valor > -1 && column_descripcion > -1) {
							// Missing integer or decimal parts default to "0", so an entry with no
							// amount is written as 0.0 with its sign prefix.
							if (enteros == null || "".equalsIgnoreCase(enteros))
								enteros = "0";
							if (decimales == null || "".equalsIgnoreCase(decimales))
								decimales = "0";
							
							setValue(filaDatos,column_descripcion,descripcion,style);
							// Example: signo "-", enteros "007" and decimales "5" give "-7.5",
							// because parseInt drops leading zeros; the decimal text is kept
							// exactly as given.
							String valor = signo + Integer.parseInt(enteros) + "." + decimales;
							setNumericValue(filaDatos,column_valor,valor,style);
							if (contDatos+1<datosEconomicosList.getLength())	filaDatos++;
						}
											
						contDatos++;
					}
					
				}
				
				// Each group starts at row independently, so groups sit side by side in their own
				// columns; ultimaFila keeps the largest row any group reached, and the
				// transmission spans as many rows as its longest group.
				if (ultimaFila < filaDatos) ultimaFila = filaDatos;
				
				int contOtrosDatos = 0;
				int filaOtrosDatos = row;
				
				// OtrosDatos entries are written only when an irpf element exists, one per row
				// from the start row into columns 25 and 26. Their values are built the same way
				// as DatosEconomicos values.
				if (irpf != null && irpf.getLength()>0){		
					NodeList otrosDatosList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "OtrosDatos");
					if (otrosDatosList != null && otrosDatosList.getLength()>0)
					{
						while (contOtrosDatos < otrosDatosList.getLength()){
							Element dato = (Element) otrosDatosList.item(contOtrosDatos);
							
							String texto = getValueDatoEspecifico(dato, "ODDescripcion");
							setValue(filaOtrosDatos,COLUMN_DESCRIPCION_OTROS_DATOS,texto,style);
							
							String signo = getValueDatoEspecifico(dato, "ODSigno");
							String enteros = getValueDatoEspecifico(dato, "ODEnteros");
							String decimales = getValueDatoEspecifico(dato, "ODDecimales");
							if (enteros == null || "".equalsIgnoreCase(enteros))
								enteros = "0";
							if (decimales == null || "".equalsIgnoreCase(decimales))
								decimales = "0";
							
							String valor = signo + Integer.parseInt(enteros) + "." + decimales;
							setNumericValue(filaOtrosDatos,COLUMN_VALOR_OTROS_DATOS,valor,style);
							if (contOtrosDatos+1<otrosDatosList.getLength())	filaOtrosDatos++;	
							
							contOtrosDatos++;
						}
					}
				}
				
				if (ultimaFila < filaOtrosDatos) ultimaFila = filaOtrosDatos;
				
				NodeList datosPersonalesList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
																	"DCDatosPersonales");
				// Personal data comes only from the first DCDatosPersonales element and stays on
				// the start row, so it adds no rows.
				if (datosPersonalesList != null && datosPersonalesList.getLength()>0){
					Element datosPersonales = (Element) datosPersonalesList.item(0);
					String fechaNacimiento = getValueDatoEspecifico(datosPersonales, "DCFechaNac");
					setValue(row,COLUMN_FECHA_NACIMIENTO,fechaNacimiento,style);
					String minusvalia= getValueDatoEspecifico(datosPersonales, "DCMinusvalia");
					setValue(row,COLUMN_MINUSVALIA,minusvalia,style);
					String fecha= getValueDatoEspecifico(datosPersonales, "DCFecha");
					setValue(row,COLUMN_FECHA_CIVIL,fecha,style);
					String contenidoEstado= getValueDatoEspecifico(datosPersonales, "DCContenido");
					setValue(row,COLUMN_CONTENIDO_CIVIL,contenidoEstado,style);
				}
				
				NodeList datosConyugeList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
																					"DCDatosConyuge");
				// Spouse data also uses only the first matching element and the start row.
				if (datosConyugeList != null && datosConyugeList.getLength()>0){
					Element datosConyuge = (Element) datosConyugeList.item(0);
					String fechaNacimiento = getValueDatoEspecifico(datosConyuge, "DCLiteral");
					setValue(row,COLUMN_DESCRIPCION_CONYUGE,fechaNacimiento,style);
					String minusvalia= getValueDatoEspecifico(datosConyuge, "DCFechaNac");
					setValue(row,COLUMN_FECHA_NACIMIENTO_CONYUGE,minusvalia,style);
					String fecha= getValueDatoEspecifico(datosConyuge, "DCMinusvalia");
					setValue(row,COLUMN_MINUSVALIA_CONYUGE,fecha,style);
				}
				
				NodeList datosHijosList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
																					"DCDatosHijos");
				int contDatosHijos = 0;				
				int filaHijos = row;
				if (datosHijosList != null && datosHijosList.getLength()>0){
					// Each child node of the first DCDatosHijos element is taken as one child and
					// written on its own row, starting at the start row.
					NodeList datosHijosHijosList = datosHijosList.item(0).getChildNodes();
					while (contDatosHijos < datosHijosHijosList.getLength()){
						String nombre;
						Element datosHijos = (Element) datosHijosHijosList.item(contDatosHijos);
						nombre = getValueDatoEspecifico(datosHijos, "DCNombreHijo");
						setValue(filaHijos,COLUMN_NOMBRE_HIJO,nombre,style);
						String fechaNacimiento = getValueDatoEspecifico(datosHijos, "DCFechaNacim");
						setValue(filaHijos,COLUMN_FECHA_NACIMIENTO_HIJO,fechaNacimiento,style);
						String fecha = getValueDatoEspecifico(datosHijos, "DCFechaAdopc");
						setValue(filaHijos,COLUMN_FECHA_ADOPCION,fecha,style);
						String minusvaliaHijo= getValueDatoEspecifico(datosHijos, "DCMinusvalia");
						setValue(filaHijos,COLUMN_MINUSVALIA_HIJO,minusvaliaHijo,style);
						String vinculacion= getValueDatoEspecifico(datosHijos, "DCVinculacion");
						setValue(filaHijos,COLUMN_VINCULACION_HIJO,vinculacion,style);
						// The counter stops on the last child, so filaHijos ends as that child's
						// row; two children from row 4 leave it at 5.
						if (contDatosHijos+1<datosHijosHijosList.getLength())	filaHijos++;		
						
						contDatosHijos++;
					}
				}
				
				if (ultimaFila < filaHijos) ultimaFila = filaHijos;
				
				NodeList datosAscendienteList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
																		"DCDatosAscend");
				int contDatosAscendientes = 0;
				int filaDatosAcendientes = row;
				if (datosAscendienteList != null && datosAscendienteList.getLength()>0){
					// Ascendants follow the same pattern: one child node of the first
					// DCDatosAscend element per row, in columns 39 to 43.
					NodeList datosAscendientesHijosList = datosAscendienteList.item(0).getChildNodes();
					while (contDatosAscendientes < datosAscendientesHijosList.getLength()){
						String nombre;
						Element datosAscendientes = (Element) datosAscendientesHijosList.item(contDatosAscendientes);
						nombre = getValueDatoEspecifico(datosAscendientes, "DCNombreAscend");
						setValue(filaDatosAcendientes,COLUMN_NOMBRE_ASCENDIENTE,nombre,style);
						String fechaNacimiento = getValueDatoEspecifico(datosAscendientes, "DCFechaNacim");
						setValue(filaDatosAcendientes,COLUMN_FECHA_NACIMIENTO_ASCENDIENTE,fechaNacimiento,style);
						String minusvalia= getValueDatoEspecifico(datosAscendientes, "DCMinusvalia");
						setValue(filaDatosAcendientes,COLUMN_MINUSVALIA_ASCENDIENTE,minusvalia,style);
						String vinculacion= getValueDatoEspecifico(datosAscendientes, "DCVinculacion");
						setValue(filaDatosAcendientes,COLUMN_VINCULACION_ASCENDIENTE,vinculacion,style);
						String convivencia= getValueDatoEspecifico(datosAscendientes, "DCConvivencia");
						setValue(filaDatosAcendientes,COLUMN_CONVIVENCIA_ASCENDIENTE,convivencia,style);
						if (contDatosAscendientes+1<datosAscendientesHijosList.getLength()) filaDatosAcendientes++;				
						contDatosAscendientes++;
					}
				}
				
				if (ultimaFila < filaDatosAcendientes) ultimaFila = filaDatosAcendientes;
				
				NodeList datosViviendaList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
									"DCDatosVivienda");
				int contDatosViviendas = 0;
				int filaDatosViviendas = row;
				if (datosViviendaList != null && datosViviendaList.getLength()>0){
					// Main-home entries are the child nodes of the first DCDatosVivienda element,
					// one per row, in columns 44 to 46.
					NodeList datosViviendaListHijosList = datosViviendaList.item(0).getChildNodes();
					
					while (contDatosViviendas < datosViviendaListHijosList.getLength()){
						String contribuyente = null;
						Element datosVivienda = (Element) datosViviendaListHijosList.item(contDatosViviendas);
						contribuyente = getValueDatoEspecifico(datosVivienda, "DCContrib");
						setValue(filaDatosViviendas,COLUMN_CONTRIBUYENTE,contribuyente,style);
						String refCatastral = getValueDatoEspecifico(datosVivienda, "DCRefCatastr");
						setValue(filaDatosViviendas,COLUMN_REFERENCIA_CATASTRAL,refCatastral,style);
						String titularidad= getValueDatoEspecifico(datosVivienda, "DCTitularidad");
						setValue(filaDatosViviendas,COLUMN_TITULARIDAD,titularidad,style);				
						if (contDatosViviendas+1<datosViviendaListHijosList.getLength())	filaDatosViviendas++;				
						
						contDatosViviendas++;
					}
				}
				
				if (ultimaFila < filaDatosViviendas) ultimaFila = filaDatosViviendas;
				
				NodeList datosRestoInmueblesList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), 
						"DCDatosInmuebles");
				int contDatosInmuebles = 0;
				int filaDatosInmuebles = row;
				if (datosRestoInmueblesList != null && datosRestoInmueblesList.getLength()>0){
					// Other properties are the child nodes of the first DCDatosInmuebles element,
					// one per row, in columns 47 to 51.
					NodeList datosRestoInmueblesListHijosList = datosRestoInmueblesList.item(0).getChildNodes();
					while(contDatosInmuebles < datosRestoInmueblesListHijosList.getLength()){
						String contribuyente = null;
						Element datosInmueble = (Element) datosRestoInmueblesListHijosList.item(contDatosInmuebles);
						contribuyente = getValueDatoEspecifico(datosInmueble, "DCContrib");
						setValue(filaDatosInmuebles,COLUMN_CONTRIBUYENTE_INMUEBLE,contribuyente,style);
						String refCatastral = getValueDatoEspecifico(datosInmueble, "RefCatastral");
						setValue(filaDatosInmuebles,COLUMN_REFERENCIA_CATASTRAL_INMUEBLE,refCatastral,style);
						String titularidad= getValueDatoEspecifico(datosInmueble, "DCTitularidad");
						setValue(filaDatosInmuebles,COLUMN_TITULARIDAD_INMUEBLE,titularidad,style);
						String usoInmueble = getValueDatoEspecifico(datosInmueble, "DCUso");
						setValue(filaDatosInmuebles,COLUMN_USO_INMUEBLE,usoInmueble,style);
						String rentaImputada= getValueDatoEspecifico(datosInmueble, "DCRentaImputada");
						// Renta imputada arrives with a decimal comma: "1234,56" becomes "1234.56"
						// before the numeric write. A null or empty value is written through
						// setValue as text instead.
						if (rentaImputada != null && !"".equalsIgnoreCase(rentaImputada))
							setNumericValue(filaDatosInmuebles,COLUMN_RENTA_IMPUTADA,rentaImputada.replace(',', '.'),style);
						else
							setValue(filaDatosInmuebles,COLUMN_RENTA_IMPUTADA,rentaImputada,style);
						if (contDatosInmuebles+1<datosRestoInmueblesListHijosList.getLength())	filaDatosInmuebles++;				
						
						contDatosInmuebles++;
					}
				}
				
				if (ultimaFila < filaDatosInmuebles) ultimaFila = filaDatosInmuebles;
				
			}else{
			
				
		//		Rellenamos los datos economicos para el IMP
			NodeList datosEconomicosList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DatosEconomicos");
			int contDatos = 0;
			int filaDatos = row;
			if (datosEconomicosList != null && datosEconomicosList.getLength()>0){
				while (contDatos < datosEconomicosList.getLength()){
					if (filaDatos> row){
    					setDatosGenericosBlank(filaDatos, COLUMN_POST_DATOS_GENERICOS, style);
    					initDatosEspecificos(filaDatos, style);
					}
					Element dato = (Element) datosEconomicosList.item(contDatos);
					
					int column_descripcion = COLUMN_DESCRIPCION_CASILLA;
					int column_valor = COLUMN_VALOR;
					String descripcion = "";
					String texto;
					boolean rellenar = false;
					
					// Imputaciones takes priority over irpf. The Texto goes to column 19, and the
					// value still goes to columns 20 and 21 with an empty description, because no
					// box lookup runs.
					if (imputaciones != null && imputaciones.getLength()>0){
						texto = getValueDatoEspecifico(dato, "Texto");
						setValue(filaDatos,COLUMN_TEXTO,texto,style);
					} else if (irpf != null && irpf.getLength()>0){	
						texto = getValueDatoEspecifico(dato, "Casilla");
						// As in the IR branch, a Casilla that is not an integer throws
						// NumberFormatException.
						rellenar = isInSetCasillas(casillasAceptadas, Integer.parseInt(texto));
						if (rellenar) {
							setValue(filaDatos,COLUMN_CASILLA,texto,style);
							DatosRentaDAO datosRentaDAO = (DatosRentaDAO) getBean("dbDatosRenta");
							DatosRenta datosRenta = datosRentaDAO.selectByAnioCasilla(anio,new Long(texto));
							if (datosRenta != null)
								descripcion = datosRenta.getDescripcion();
							
							column_descripcion = COLUMN_DESCRIPCION_CASILLA_IRPF;
							column_valor = COLUMN_VALOR_IRPF;
						} else {
							column_descripcion = -1;
							column_valor = -1;
						}
					}
					
					String signo = getValueDatoEspecifico(dato, "Signo");
					String enteros = getValueDatoEspecifico(dato, "Enteros");
					String decimales = getValueDatoEspecifico(dato, "Decimales");
					
					if (column_valor > -1 && column_descripcion > -1) {
						if (enteros == null || "".equalsIgnoreCase(enteros))
							enteros = "0";
						if (decimales == null || "".equalsIgnoreCase(decimales))
							decimales = "0";
						
						setValue(filaDatos,column_descripcion,descripcion,style);
						String valor = signo + Integer.parseInt(enteros) + "." + decimales;
						setNumericValue(filaDatos,column_valor,valor,style);
						if (contDatos+1<datosEconomicosList.getLength())	filaDatos++;
					}
										
					contDatos++;
				}
				
			}
			
			if (ultimaFila < filaDatos) ultimaFila = filaDatos;
			}
		}
		// getExcel adds one to this row to find where the next transmission starts.
		return ultimaFila;
	}
	
	/**
	 * Writes every transmission of the response in list order. The counter given to getStyleRow
	 * rises once per transmission, not once per row, so all rows of one transmission share one
	 * style.
	 */
	@Override
	public void getExcel(Respuesta respuesta){
		Atributos atributos = respuesta.getAtributos();
		Transmisiones transmisiones = respuesta.getTransmisiones();
		List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
		Iterator <TransmisionDatos> itTransmisionDatos = listaTransmisionDatos.iterator();
		int row = ROW_INIT;
		int contStyle = 0;
		while (itTransmisionDatos.hasNext()){
			// The generic cells of the start row are blanked before setDatosGenericos fills them.
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			// The returned last row replaces row, so the increment below starts the next
			// transmission just under the deepest group written.
			row = fillExcelDatosEspecificos((Element)transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			contStyle++;
			row++;
		}
	}
	
	/**
	 * Writes empty strings with the given style into every specific column from 8 to 51 of one
	 * row. It is used for each transmission's start row and for each extra DatosEconomicos row.
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		setValue(row,COLUMN_CODIGO_RESPUESTA,"",style);
		setValue(row,COLUMN_DESCRIPCION,"",style);
		setValue(row,COLUMN_REFERENCIA,"",style);
		setValue(row,COLUMN_FECHA_PROCESO,"",style);
		
		setValue(row,COLUMN_NIF_SOLICITANTE,"",style);
		setValue(row,COLUMN_NOMBRE_SOLICITANTE,"",style);
		setValue(row,COLUMN_PRIMER_DECLARANTE,"",style);
		setValue(row,COLUMN_SEGUNDO_TITULAR,"",style);
		setValue(row,COLUMN_MODELO,"",style);
		setValue(row,COLUMN_TRIBUTACION,"",style);
		setValue(row,COLUMN_ORIGEN_DATOS,"",style);
		setValue(row,COLUMN_TEXTO,"",style);
		setValue(row,COLUMN_DESCRIPCION_CASILLA,"",style);
		setValue(row,COLUMN_VALOR,"",style);
		setValue(row,COLUMN_CASILLA,"",style);
		setValue(row,COLUMN_DESCRIPCION_CASILLA_IRPF,"",style);
		setValue(row,COLUMN_VALOR_IRPF,"",style);
		setValue(row,COLUMN_DESCRIPCION_OTROS_DATOS,"",style);
		setValue(row,COLUMN_VALOR_OTROS_DATOS,"",style);
		setValue(row,COLUMN_FECHA_NACIMIENTO,"",style);
		setValue(row,COLUMN_MINUSVALIA,"",style);
		setValue(row,COLUMN_FECHA_CIVIL,"",style);
		setValue(row,COLUMN_CONTENIDO_CIVIL,"",style);
		setValue(row,COLUMN_DESCRIPCION_CONYUGE,"",style);
		setValue(row,COLUMN_FECHA_NACIMIENTO_CONYUGE,"",style);
		setValue(row,COLUMN_MINUSVALIA_CONYUGE,"",style);
		setValue(row,COLUMN_NOMBRE_HIJO,"",style);
		setValue(row,COLUMN_FECHA_NACIMIENTO_HIJO,"",style);
		setValue(row,COLUMN_FECHA_ADOPCION,"",style);
		setValue(row,COLUMN_MINUSVALIA_HIJO,"",style);
		setValue(row,COLUMN_VINCULACION_HIJO,"",style);
		setValue(row,COLUMN_NOMBRE_ASCENDIENTE,"",style);
		setValue(row,COLUMN_FECHA_NACIMIENTO_ASCENDIENTE,"",style);
		setValue(row,COLUMN_MINUSVALIA_ASCENDIENTE,"",style);
		setValue(row,COLUMN_VINCULACION_ASCENDIENTE,"",style);
		setValue(row,COLUMN_CONVIVENCIA_ASCENDIENTE,"",style);
		setValue(row,COLUMN_CONTRIBUYENTE,"",style);
		setValue(row,COLUMN_REFERENCIA_CATASTRAL,"",style);
		setValue(row,COLUMN_TITULARIDAD,"",style);
		setValue(row,COLUMN_CONTRIBUYENTE_INMUEBLE,"",style);
		setValue(row,COLUMN_REFERENCIA_CATASTRAL_INMUEBLE,"",style);
		setValue(row,COLUMN_TITULARIDAD_INMUEBLE,"",style);
		setValue(row,COLUMN_USO_INMUEBLE,"",style);
		setValue(row,COLUMN_RENTA_IMPUTADA,"",style);		
	}

	/**
	 * Linear search that parses each entry of casillas as an integer and stops at the first match;
	 * an empty list gives false. Example: ["1","435"] with 435 checks 1 and then 435, and returns
	 * true. A non-numeric entry throws NumberFormatException.
	 */
	private boolean isInSetCasillas(List<String> casillas, int casilla) {
		boolean encontrada = false;
		int i = 0;
		while (i < casillas.size() && !encontrada) {
			encontrada = (casilla == Integer.parseInt(casillas.get(i)));
			i++;
		}
		return encontrada;
	}
	
	
}
