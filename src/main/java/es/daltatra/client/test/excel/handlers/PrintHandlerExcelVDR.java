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
 * Manejador espec&iacute;fico para la impresi&oacute;n en excel de una respuesta del servicio para verificaci&oacute;n
 * de domicilio.
 * 
 *
 */
public class PrintHandlerExcelVDR extends PrintHandlerExcel{
	
	/**
	 * Fila en la que comienza a escribir en el excel
	 */
	private static final int ROW_INIT = 4;
	
	/**
	 * Columna del c&oacute;digo de retorno
	 */
	private static final int COLUMN_CODIGO_RETORNO = 8;
	
	/**
	 * Columna de la descripci&oacute;n del c&oacute;digo
	 */
	private static final int COLUMN_DESCRIPCION = 9;
	
	/**
	 * Columna de la provincia
	 */
	private static final int COLUMN_PROVINCIA = 10;
	
	/**
	 * Columna del municipio
	 */
	private static final int COLUMN_MUNICIPIO = 11;
	
	/**
	 * Columna de la entidad colectiva
	 */
	private static final int COLUMN_ENTIDAD_COLECTIVA = 12;
	
	/**
	 * Columna de la entidad singular
	 */
	private static final int COLUMN_ENTIDAD_SINGULAR = 13;
	
	/**
	 * Columna del n&uacute;cleo
	 */
	private static final int COLUMN_NUCLEO = 14;
	
	/**
	 * Columna de la v&iacute;a
	 */
	private static final int COLUMN_VIA = 15;
	
	/**
	 * Columna del kilometro
	 */
	private static final int COLUMN_KILOMETRO= 16;
	
	/**
	 * Columna del n&uacute;mero
	 */
	private static final int COLUMN_NUMERO= 17;
	
	/**
	 * Columna del n&uacute;mero superior
	 */
	private static final int COLUMN_NUMERO_SUPERIOR= 18;
	
	/**
	 * Columna del bloque
	 */
	private static final int COLUMN_BLOQUE= 19;
	
	/**
	 * Columna del portal
	 */
	private static final int COLUMN_PORTAL = 20;
	
	/**
	 * Columna de la escalera
	 */
	private static final int COLUMN_ESCALERA = 21;
	
	/**
	 * Columna de la planta
	 */
	private static final int COLUMN_PLANTA= 22;
	
	/**
	 * Columna de la puerta
	 */
	private static final int COLUMN_PUERTA = 23;
	
	/**
	 * Columna del c&oacute;digo postal
	 */
	private static final int COLUMN_COD_POSTAL = 24;
	
	/**
	 * Columna en la que comienzan los datos gen&eacute;ricos
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 25 ;

	/**
	 * Constructor base
	 * @param pathExcel ruta al fichero excel
	 */
	public PrintHandlerExcelVDR (String pathExcel) {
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
		
		// Layout: specific columns 8 to 24, generic block from 25. Changing a column constant must
		// keep the two ranges apart, or one block overwrites the other.
		while (itTransmisionDatos.hasNext()) {
			//se insertaran blancos en datos genericos para que los datos especificos cuyos campos qeuden vacio no arrastren datos de la iteracion anterior
			setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			
			TransmisionDatos transmisionDatos = itTransmisionDatos.next();
			//se insertan los datos de los atributos despues del ultimo de los datos especificos
			setDatosGenericos(transmisionDatos, atributos, row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
			//se insertan los datos especificos
			row = fillExcelDatosEspecificos((Element) transmisionDatos.getDatosEspecificos(), row, getStyleRow(contStyle));
			// The style index advances once per transmission, matching one row per transmission.
			contStyle++;
			row++;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see es.daltatra.client.test.excel.PrintHandlerExcel#fillExcelDatosEspecificos(org.w3c.dom.Element, int, org.apache.poi.ss.usermodel.CellStyle)
	 */
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row,CellStyle style) {
		//se inicializan los campos vacios 
		initDatosEspecificos(row, style);
		
		// With a null datosEspecificos every specific cell stays blank. Otherwise the kilometre
		// cell is always written, at least as "0.0".
		if(datosEspecificos!=null){
			//en caso de que la respuesta de datos especificos contenga valores se rellenan las celdas necesarias
			//Codigo retorno
			String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodigoEstado");
			setValue(row, COLUMN_CODIGO_RETORNO, codRetorno, style);
			
			//Descripcion codigo retorno
			String literalError = getValueDatoEspecifico(datosEspecificos, "LiteralError");
			setValue(row, COLUMN_DESCRIPCION, literalError, style);
			
			//Provincia
			NodeList provinciaList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "ProvinciaRespuesta");
			// The search covers the whole subtree in the namespace of datosEspecificos, and only
			// the first match is read. A missing element leaves the blank written by
			// initDatosEspecificos.
			if(provinciaList!=null && provinciaList.getLength()>0){
				Element provincia =(Element) provinciaList.item(0);
				String nombreProvincia = getValueDatoEspecifico(provincia, "Nombre");
				setValue(row, COLUMN_PROVINCIA, nombreProvincia, style);
			}
			//Municipio
			NodeList municipioList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "MunicipioRespuesta");
			if(municipioList!=null && municipioList.getLength()>0){
				Element municipio =(Element) municipioList.item(0);
				String nombreMunicipio = getValueDatoEspecifico(municipio, "Nombre");
				setValue(row, COLUMN_MUNICIPIO, nombreMunicipio, style);
			}
			
			//Entidad colectiva
			NodeList entidadColectivaList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "EntColectiva");
			if(entidadColectivaList!=null && entidadColectivaList.getLength()>0){
				Element entidad =(Element) entidadColectivaList.item(0);
				String entColectiva = getValueDatoEspecifico(entidad, "Nombre");
				setValue(row, COLUMN_ENTIDAD_COLECTIVA, entColectiva, style);
			}
			
			//Entidad singular
			NodeList entidadSingularList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "EntSingular");
			if(entidadSingularList!=null && entidadSingularList.getLength()>0){
				Element entidad =(Element) entidadSingularList.item(0);
				String entSingular = getValueDatoEspecifico(entidad, "Nombre");
				setValue(row, COLUMN_ENTIDAD_SINGULAR, entSingular, style);
			}
			
			//Nucleo
			NodeList nucleoList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Nucleo");
			if(nucleoList!=null && nucleoList.getLength()>0){
				Element nucleo =(Element) nucleoList.item(0);
				String nucleoValue = getValueDatoEspecifico(nucleo, "Nombre");
				setValue(row, COLUMN_NUCLEO, nucleoValue, style);
			}
			
			//Via (unimos los 3 campos separando por espacio)
			NodeList viaList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Via");
			if(viaList!=null && viaList.getLength()>0){
				Element datosVia =(Element) viaList.item(0);
				String codigo = getValueDatoEspecifico(datosVia, "Codigo");
				String tipo = getValueDatoEspecifico(datosVia, "Tipo");
				String calle = getValueDatoEspecifico(datosVia, "Nombre");
				
				// Code, type and name are joined with single spaces. For example, 105, CL and
				// MAYOR give "105 CL MAYOR". An empty part still leaves its separating space.
				String via = codigo +" "+tipo+" "+calle;
				setValue(row, COLUMN_VIA, via, style);
			}
			
			//kmt y hmt
			String kmt = getValueDatoEspecifico(datosEspecificos, "Kmt");
			// The empty test runs first. "".equalsIgnoreCase(null) is false, so a null still
			// reaches the second test and also becomes "0".
			if("".equalsIgnoreCase(kmt)||kmt==null) kmt="0";
			
			String hmt = getValueDatoEspecifico(datosEspecificos, "Hmt");
			if("".equalsIgnoreCase(hmt)||hmt==null) hmt="0";
			
			// Builds the kilometre point as kmt.hmt after parsing each part as an int, which drops
			// leading zeros. Kmt "012" with Hmt "05" gives "12.5", and both missing give "0.0". A
			// non-numeric value throws NumberFormatException and ends the whole fill.
			String distancia =Integer.parseInt(kmt)+"."+Integer.parseInt(hmt);
			setValue(row, COLUMN_KILOMETRO, distancia, style);
			
			//Numero
			NodeList numeroList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Numero");
			if(numeroList!=null && numeroList.getLength()>0){
				Element datosNumero =(Element) numeroList.item(0);
				String calificador = getValueDatoEspecifico(datosNumero, "Calificador");
				String valor = getValueDatoEspecifico(datosNumero, "Valor");
				
				// Qualifier and value are joined by one space, so "A" and "12" give "A 12". An
				// empty qualifier makes the cell start with a space.
				String numero = calificador + " "+valor;
				setValue(row, COLUMN_NUMERO, numero, style);
			}
			
			//Numero superior
			NodeList numeroSuperiorList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "NumeroSuperior");
			if(numeroSuperiorList!=null && numeroSuperiorList.getLength()>0){
				Element datosNumero =(Element) numeroSuperiorList.item(0);
				String calificador = getValueDatoEspecifico(datosNumero, "Calificador");
				String valor = getValueDatoEspecifico(datosNumero, "Valor");
				
				String numero = calificador + " "+valor;
				// Same format as Numero but from NumeroSuperior. The lookup matches whole local
				// names, so the Numero search above never picks up this element.
				setValue(row, COLUMN_NUMERO_SUPERIOR, numero, style);
			}
			//Bloque
			String bloque = getValueDatoEspecifico(datosEspecificos, "Bloque");
			setValue(row, COLUMN_BLOQUE, bloque, style);
			
			//Portal
			String portal = getValueDatoEspecifico(datosEspecificos, "Portal");
			setValue(row, COLUMN_PORTAL, portal, style);
			
			//Escalera
			String escalera = getValueDatoEspecifico(datosEspecificos, "Escalera");
			setValue(row, COLUMN_ESCALERA, escalera, style);
			
			//Planta
			String planta = getValueDatoEspecifico(datosEspecificos, "Planta");
			setValue(row, COLUMN_PLANTA, planta, style);
			
			//Puerta
			String puerta = getValueDatoEspecifico(datosEspecificos, "Puerta");
			setValue(row, COLUMN_PUERTA, puerta, style);
			
			//Codigo postal
			String codpostal = getValueDatoEspecifico(datosEspecificos, "CodPostal");
			setValue(row, COLUMN_COD_POSTAL, codpostal, style);
		}
		// Address data always fits one row, so the row comes back unchanged.
		return row;
	}
	
	/**
	 * Inicia los campos del datos especificos con valores vacios
	 * @param row fila
	 * @param style estilo de la celda
	 */
	private void initDatosEspecificos(int row, CellStyle style) {
		//Rellenar con vacios columnas calculadas como respuesta del servicio web
		setValue(row, COLUMN_CODIGO_RETORNO, "", style);
		setValue(row, COLUMN_DESCRIPCION, "", style);
		setValue(row, COLUMN_PROVINCIA, "", style);
		setValue(row, COLUMN_MUNICIPIO, "", style);
		setValue(row, COLUMN_ENTIDAD_COLECTIVA, "", style);
		setValue(row, COLUMN_ENTIDAD_SINGULAR, "", style);
		setValue(row, COLUMN_NUCLEO, "", style);
		setValue(row, COLUMN_VIA, "", style);
		setValue(row, COLUMN_KILOMETRO, "", style);
		setValue(row, COLUMN_NUMERO, "", style);
		setValue(row, COLUMN_NUMERO_SUPERIOR, "", style);
		setValue(row, COLUMN_BLOQUE, "", style);
		setValue(row, COLUMN_PORTAL, "", style);
		setValue(row, COLUMN_ESCALERA, "", style);
		setValue(row, COLUMN_PLANTA, "", style);
		setValue(row, COLUMN_PUERTA, "", style);
		setValue(row, COLUMN_COD_POSTAL, "", style);
		
	}
	
}
