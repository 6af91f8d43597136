/*
 * Writes one spreadsheet row per transmission in a Respuesta, starting at row 4. getExcel walks
 * the transmission list and, for each row, blanks then fills the generic columns through the
 * inherited helpers. It then hands the specific-data element to fillExcelDatosEspecificos, which
 * clears and fills columns 8 to 10 and the inherited transmission-id column. A counter advances
 * once per transmission so getStyleRow can pick each row's style.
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

public class PrintHandlerExcelAEAT10X extends PrintHandlerExcel {
	 
	
	/**
	 * Rows above 4 are never written here, so the first transmission lands on row 4.
	 */
	private static final int ROW_INIT_AEAT = 4 ;
	/**
	 * Given to the generic-data helpers as their column bound, one past the last specific column,
	 * 10.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 11 ;	
	private static final int COLUMN_REFERENCIA = 8;
	private static final int COLUMN_AL_CORRIENTE_DE_PAGO = 9;
	private static final int COLUMN_DESCRIPCION_RESPUESTA  = 10;	
	
	public PrintHandlerExcelAEAT10X(String pathExcel ) {
		super(pathExcel );				
	}

	
    /**
     * Clears the specific columns first, so a null element leaves them empty instead of keeping
     * older content; the row comes back unchanged because each transmission uses exactly one row.
     */
    public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
    	
		
    	 
    	
    	initDatosEspecificos(row, style);
        if (datosEspecificos != null) {
        	
        	//(Después de los Datos Genéricos) en la columna 8
        	//<Referencia>
	        String referencia = getValueDatoEspecifico(datosEspecificos, "Referencia");
	        setValue(row,COLUMN_REFERENCIA, referencia, style);
	        // Referencia goes into two cells: column 8 and the inherited transmission-id column.
	        setValue(row,COLUMN_ID_TRANSMISION, referencia, style);
	        
	        //<CodRespuesta>
	        String codRespuesta = getValueDatoEspecifico(datosEspecificos, "CodRespuesta");
	        setValue(row,COLUMN_AL_CORRIENTE_DE_PAGO, codRespuesta, style);
        	        
	        //<DescRespuesta>
	        String descRespuesta = getValueDatoEspecifico(datosEspecificos, "DescRespuesta");	      
	        setValue(row,COLUMN_DESCRIPCION_RESPUESTA, descRespuesta, style);
	       
	        
        }
        return row;
    }

    public void getExcel(Respuesta respuesta) {
               
         
        // Respuesta
        Atributos atributos = respuesta.getAtributos();
        Transmisiones transmisiones = respuesta.getTransmisiones();
        List<TransmisionDatos> listaTransmisionDatos = transmisiones.getTransmisionDatos();
        Iterator<TransmisionDatos> itTransmisionDatos= listaTransmisionDatos.iterator();
        // Inicializa la posición 
        int row = ROW_INIT_AEAT;
        // Counts transmissions, not rows; each value gives getStyleRow its index for one row.
        int contStyle = 0 ;

        while (itTransmisionDatos.hasNext()) {
        	 
        	//Por si los Datos Especificos fuesen null
        	setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
        	
        	TransmisionDatos  transmisionDatos= itTransmisionDatos.next();
           
            setDatosGenericos(transmisionDatos, atributos,  row, COLUMN_POST_DATOS_GENERICOS, getStyleRow( contStyle)) ;
         
            // The cast requires getDatosEspecificos to hold a DOM Element or null; the returned
            // row equals the input, so the increment below moves one row down.
            row = fillExcelDatosEspecificos ((Element) transmisionDatos.getDatosEspecificos(), row, getStyleRow( contStyle));
            contStyle ++ ;
            row ++ ;
       }
    }    
    /**
     * Puts empty strings with the row style into every cell fillExcelDatosEspecificos can fill.
     */
    private void initDatosEspecificos(int row , CellStyle style) {
    	
		//<Referencia>
        setValue(row,COLUMN_REFERENCIA, "", style);
        setValue(row,COLUMN_ID_TRANSMISION, "", style);
        
        //<CodRespuesta>
        setValue(row,COLUMN_AL_CORRIENTE_DE_PAGO, "", style);
	        
        //<DescRespuesta>
        setValue(row,COLUMN_DESCRIPCION_RESPUESTA, "", style);
    }
}
