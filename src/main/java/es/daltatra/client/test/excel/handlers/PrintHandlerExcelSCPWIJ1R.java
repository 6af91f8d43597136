/*
 * Writes address-data records one per row, starting at row 4, in 22 specific columns from 8 to 29.
 * getExcel iterates the transmission list. For each record it calls the inherited generic-data
 * helpers and then fillExcelDatosEspecificos on the same row, with a style based on the record's
 * position. fillExcelDatosEspecificos blanks all 22 columns, then reads two optional nested blocks
 * from the record element. CABECERA supplies the status code and reference for columns 8 and 9,
 * and DIRECCION supplies twenty address and contact values for columns 10 to 29. Each block is
 * written only if present, and the row is returned unchanged.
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
 * de Consulta de Datos de Domicilio
 *
 */
public class PrintHandlerExcelSCPWIJ1R extends PrintHandlerExcel{

	/**
	 * The first record lands on row 4, the next on row 5, and so on.
	 */
	private static final int ROW_INIT = 4;
	/**
	 * One past FAX in column 29. It is passed to both inherited generic-data calls in getExcel.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 30;
	
	/**
	 * Contiguous columns 8 to 29: two header values followed by twenty address values.
	 */
	private static final int COLUMN_CODIGO_ESTADO = 8;
	private static final int COLUMN_REFERENCIA = 9;
	private static final int COLUMN_TIPO_DOMICILIO = 10;
	private static final int COLUMN_FECHA_ULT_DOMI = 11;
	private static final int COLUMN_TIPO_VIA = 12;
	private static final int COLUMN_NOMBRE_VIA = 13;
	private static final int COLUMN_TIPO_NUMERACION = 14;
	private static final int COLUMN_NUMERO = 15;
	private static final int COLUMN_CALIF_NUM = 16;
	private static final int COLUMN_BLOQUE = 17;
	private static final int COLUMN_PORTAL = 18;
	private static final int COLUMN_ESCALERA = 19;
	private static final int COLUMN_PISO = 20;
	private static final int COLUMN_PUERTA = 21;
	private static final int COLUMN_DATOS_COMPL = 22;
	private static final int COLUMN_CODIGO_POSTAL = 23;
	private static final int COLUMN_PROVINCIA = 24;
	private static final int COLUMN_MUNICIPIO = 25;
	private static final int COLUMN_EMAIL = 26;
	private static final int COLUMN_TELF_FIJO = 27;
	private static final int COLUMN_TELF_MVL = 28;
	private static final int COLUMN_FAX = 29;
	
	
	public PrintHandlerExcelSCPWIJ1R(String pathExcel) {
		super(pathExcel);
	}
	
	/**
	 * Blanking runs before any lookup, so a null element or a missing block leaves the affected
	 * columns as empty strings in the row's style.
	 */
	@Override
	public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
		// Inicializar datos especificos
		initDatosEspecificos(row, style);
				
		if (datosEspecificos != null) {
			// These values are written only inside the CABECERA branch. Without that block,
			// columns 8 and 9 keep the blanks from initDatosEspecificos.
			String codigoRetorno = "";
			String referencia = "";
		
			// CABECERA: contiene el codigo de retorno y la referencia
			NodeList cabeceraList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "CABECERA");
			if( (cabeceraList!=null) && (cabeceraList.getLength()>0) ){
				
				Element cabecera = (Element)cabeceraList.item(0);
				
				// COD RET
				codigoRetorno = getValueDatoEspecifico(cabecera, "CODRET_S");
				
				// REFERENCIA
				referencia = getValueDatoEspecifico(cabecera, "REFERENCIA_S");
				
				// The CODRET_S value is what goes into the status-code column.
				setValue(row, COLUMN_CODIGO_ESTADO, codigoRetorno, style);
				setValue(row, COLUMN_REFERENCIA, referencia, style);
			}
		
			// DIRECCION: contiene los datos de la direccion de la persona
			NodeList direccionList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "DIRECCION");
			if( (direccionList!=null) && (direccionList.getLength()>0) ){
				
				// All twenty DIRECCION values are read first and written afterwards. Nothing here
				// is written unless the block exists, so a missing DIRECCION leaves columns 10 to
				// 29 blank while the header columns can still be filled.
				Element direccion = (Element)direccionList.item(0);				
								
				// TIPO DOMICILIO
				String tipoDomicilio= getValueDatoEspecifico(direccion, "TIPO_DOMI_S");
		        
				// FECHA ULTIMA DOMICILIACION
				String fechaUltDomi = getValueDatoEspecifico(direccion, "FECH_DOMI_S");
		        
				// TIPO VIA
				String tipoVia = getValueDatoEspecifico(direccion, "TIPO_VIA_S");
		        
				// NOMBRE VIA
				String nombreVia = getValueDatoEspecifico(direccion, "VIAPBL_S");
		        
				// TIPO NUMERACION
				String tipoNumeracion = getValueDatoEspecifico(direccion, "TIPO_NUM_S");
		        
				// NUMERACION EN
				String numero = getValueDatoEspecifico(direccion, "NUMERO_EN_S");
				
				// CALIFICADOR NUMERO
				String calificadorNumero = getValueDatoEspecifico(direccion, "CALIF_NUM_S");
				
				// BLOQUE
				String bloque = getValueDatoEspecifico(direccion, "BLOQUE_S");
				
				// PORTAL
				String portal = getValueDatoEspecifico(direccion, "PORTAL_S");
				
				// ESCALERA
				String escalera = getValueDatoEspecifico(direccion, "ESC_S");
				
				// PISO
				String piso = getValueDatoEspecifico(direccion, "PISO_S");
				
				// PUERTA
				String puerta = getValueDatoEspecifico(direccion, "PTA_S");
				
				// COMPLEMENTO
				String datosComplementarios = getValueDatoEspecifico(direccion, "COMPLEMENTO_S");
				
				// CODIGO POSTAL
				String codigoPostal = getValueDatoEspecifico(direccion, "CODPOST_S");
				
				// PROVINCIA
				String provincia = getValueDatoEspecifico(direccion, "NOMPROV_S");
		        
				// MUNICIPIO
				String municipio = getValueDatoEspecifico(direccion, "MUNICIPIO_S");
				
				// EMAIL
				String email = getValueDatoEspecifico(direccion, "E_MAIL_S");
				
				// TELEFONO FIJO
				String telefonoFijo = getValueDatoEspecifico(direccion, "TFNO_FIJO_S");
				
				// TELEFONO MOVIL
				String telefonoMovil = getValueDatoEspecifico(direccion, "TFNO_MOVIL_S");
				
				// FAX
				String fax = getValueDatoEspecifico(direccion, "FAX_S");
				
				// Columns 10 to 29 in order, one per value read above. A new field needs a column
				// constant, a read, a write here, a blank in initDatosEspecificos and a larger
				// COLUMN_POST_DATOS_GENERICOS.
				setValue(row, COLUMN_TIPO_DOMICILIO, tipoDomicilio, style);
				setValue(row, COLUMN_FECHA_ULT_DOMI, fechaUltDomi, style);
				setValue(row, COLUMN_TIPO_VIA, tipoVia, style);
				setValue(row, COLUMN_NOMBRE_VIA, nombreVia, style);
				setValue(row, COLUMN_TIPO_NUMERACION, tipoNumeracion, style);
				setValue(row, COLUMN_NUMERO, numero, style);
				setValue(row, COLUMN_CALIF_NUM, calificadorNumero, style);
				setValue(row, COLUMN_BLOQUE, bloque, style);
				setValue(row, COLUMN_PORTAL, portal, style);
				setValue(row, COLUMN_ESCALERA, escalera, style);
				setValue(row, COLUMN_PISO, piso, style);
				setValue(row, COLUMN_PUERTA, puerta, style);
				setValue(row, COLUMN_DATOS_COMPL, datosComplementarios, style);
				setValue(row, COLUMN_CODIGO_POSTAL, codigoPostal, style);
				setValue(row, COLUMN_PROVINCIA, provincia, style);
				setValue(row, COLUMN_MUNICIPIO, municipio, style);
				setValue(row, COLUMN_EMAIL, email, style);
				setValue(row, COLUMN_TELF_FIJO, telefonoFijo, style);
				setValue(row, COLUMN_TELF_MVL, telefonoMovil, style);
				setValue(row, COLUMN_FAX, fax, style);
				
			}
		}
		
		// Returned unchanged; getExcel advances the row by one itself.
		return row;
	}
	
	/**
	 * Throws NullPointerException if the response, its Transmisiones or the list is null; an empty
	 * list writes nothing. Record n, counted from 0, uses row 4 + n and getStyleRow(n), so the
	 * fourth record goes to row 7.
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
			// results in all 22 columns blank.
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
		// Blanks all 22 specific columns once each, covering both the header and the address
		// blocks, so every absent value shows as an empty cell.
		setValue(row, COLUMN_CODIGO_ESTADO, "", style);
		setValue(row, COLUMN_REFERENCIA, "", style);
		setValue(row, COLUMN_TIPO_DOMICILIO, "", style);
		setValue(row, COLUMN_FECHA_ULT_DOMI, "", style);
		setValue(row, COLUMN_TIPO_VIA, "", style);
		setValue(row, COLUMN_NOMBRE_VIA, "", style);
		setValue(row, COLUMN_TIPO_NUMERACION, "", style);
		setValue(row, COLUMN_NUMERO, "", style);
		setValue(row, COLUMN_CALIF_NUM, "", style);
		setValue(row, COLUMN_BLOQUE, "", style);
		setValue(row, COLUMN_PORTAL, "", style);
		setValue(row, COLUMN_ESCALERA, "", style);
		setValue(row, COLUMN_PISO, "", style);
		setValue(row, COLUMN_PUERTA, "", style);
		setValue(row, COLUMN_DATOS_COMPL, "", style);
		setValue(row, COLUMN_CODIGO_POSTAL, "", style);
		setValue(row, COLUMN_PROVINCIA, "", style);
		setValue(row, COLUMN_MUNICIPIO, "", style);
		setValue(row, COLUMN_EMAIL, "", style);
		setValue(row, COLUMN_TELF_FIJO, "", style);
		setValue(row, COLUMN_TELF_MVL, "", style);
		setValue(row, COLUMN_FAX, "", style);	
	}
	
	

}
