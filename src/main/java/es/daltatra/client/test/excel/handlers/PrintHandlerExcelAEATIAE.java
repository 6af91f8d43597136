/*
 * Writes each transmission of a Respuesta into the sheet from row 4 on, but unlike the single-row
 * handlers one transmission can span several rows. getExcel fills the generic columns and then
 * calls fillExcelDatosEspecificos, which returns the last row it used so the loop continues below
 * it. That method writes the response code, description, activity count and request reference
 * once. It then writes the Seccion, Epigrafe, description and date fields of each Actividades
 * element on its own row. All rows of one transmission share a style because the style counter
 * advances per transmission.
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

public class PrintHandlerExcelAEATIAE extends PrintHandlerExcel {
	 
	
	/**
	 * The first transmission starts on row 4; earlier rows are left untouched.
	 */
	private static final int ROW_INIT = 4 ;
	/**
	 * Column bound for the generic-data helpers, one past the last activity column, 15.
	 */
	private static final int COLUMN_POST_DATOS_GENERICOS = 16;	
	private static final int COLUMN_CODIGO_ESTADO = 8;
	private static final int COLUMN_DESCRIPCION  = 9;
	private static final int COLUMN_NUM_ACTIVIDADES = 10;
	private static final int COLUMN_SECCION = 11;
	private static final int COLUMN_EPIGRAFE = 12;
	private static final int COLUMN_DESCRIPCION_ACTIVIDAD  = 13;
	private static final int COLUMN_FECHA_INICIO = 14;
	private static final int COLUMN_FECHA_FIN = 15;
	
	public PrintHandlerExcelAEATIAE (String pathExcel ) {
		super(pathExcel );				
	}

	
	
    /**
     * Returns the last row written rather than the next free one. With three Actividades starting
     * at row 4, it fills rows 4, 5 and 6 and returns 6. With none, it returns 4 and leaves the
     * activity columns blank.
     */
    public int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style) {
    	
		
    	 
    	
    	initDatosEspecificos(row, style);
        if (datosEspecificos != null) {
        	
        	//(Después de los Datos Genéricos) en la columna 8
        	//<CodRespuesta>
	        String codRetorno = getValueDatoEspecifico(datosEspecificos, "CodRespuesta");
	        setValue(row,COLUMN_CODIGO_ESTADO, codRetorno, style);
       	   
	        //<DescRespuesta>
	        String literalError = getValueDatoEspecifico(datosEspecificos, "DescRespuesta");	      
	        setValue(row,COLUMN_DESCRIPCION, literalError, style);
	        
	        //<NroActividades>
	        String numeroActividades = getValueDatoEspecifico(datosEspecificos, "NroActividades");	      
	        setValue(row,COLUMN_NUM_ACTIVIDADES, numeroActividades, style);
	        
	        //Referencia
	        //<ReferenciaPet>
	        String referencia = getValueDatoEspecifico(datosEspecificos, "ReferenciaPet");
	        setValue(row,COLUMN_ID_TRANSMISION, referencia, style);
	         
	         
	        //<Actividades>
	        NodeList actividadesList = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), "Actividades");
	        
    		
    		for (int i = 0 ; i < actividadesList.getLength() ; i ++) {
    			
    			// The first activity shares the row that already holds the response fields. Each
    			// later row is blanked first, so the generic and response columns appear only on
    			// the first row.
    			if (i > 0 ) {
    	        	//Cada actividad adicional ocupa una fila nueva con el resto de columnas en blanco
    	        	setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, style);
    	        	initDatosEspecificos(row, style);
    			}
				Element actividad = (Element)actividadesList.item(i);	
			
				//<Seccion>
				String seccion = getValueDatoEspecifico(actividad, "Seccion");
				setValue(row,COLUMN_SECCION, seccion, style);
				
				//<Epigrafe>
				String epigrafe = getValueDatoEspecifico(actividad, "Epigrafe");
			    setValue(row, COLUMN_EPIGRAFE, epigrafe, style);
				
				//<DescActividad> 
				String descActividad = getValueDatoEspecifico(actividad, "DescActividad");
				setValue(row,COLUMN_DESCRIPCION_ACTIVIDAD, descActividad, style);	
     
				//<FechaInicio> 
				String fechaInicio = getValueDatoEspecifico(actividad, "FechaInicio");
				setValue(row, COLUMN_FECHA_INICIO, fechaInicio, style);
	
				//<FechaFin>
				String fechaFin= getValueDatoEspecifico(actividad, "FechaFin");
				setValue(row, COLUMN_FECHA_FIN, fechaFin, style);
			
				// Moves down only between activities, so after the loop the row points at the last
				// activity; getExcel adds the final step.
				if ((i + 1) <  actividadesList.getLength()) {
				    row ++ ;		
				}	
		    }	            
	        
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
        int row = ROW_INIT;
        int contStyle = 0 ;

        while (itTransmisionDatos.hasNext()) {
        	 
        	//Por si los Datos Especificos fuesen null
        	setDatosGenericosBlank(row, COLUMN_POST_DATOS_GENERICOS, getStyleRow(contStyle));
        	

        	
        	TransmisionDatos  transmisionDatos= itTransmisionDatos.next();
           
            setDatosGenericos(transmisionDatos, atributos,  row, COLUMN_POST_DATOS_GENERICOS, getStyleRow( contStyle)) ;
         
            // The row may advance by more than one here, once for each extra activity.
            row = fillExcelDatosEspecificos ((Element) transmisionDatos.getDatosEspecificos(), row, getStyleRow( contStyle));
            
            // Counted per transmission, so every activity row of one transmission gets the same
            // style from getStyleRow.
            contStyle ++ ;
            row ++ ;
       }

    }    
    /**
     * Clears all nine specific columns on one row, including the transmission-id column. It runs
     * once per transmission and again on each extra activity row.
     */
    private void initDatosEspecificos(int row , CellStyle style) {
    	
		//<CodRespuesta>
        setValue(row,COLUMN_CODIGO_ESTADO, "", style);
        
        //<DescRespuesta>
        setValue(row,COLUMN_DESCRIPCION, "", style);
	        
        //<NroActividades>
        setValue(row,COLUMN_NUM_ACTIVIDADES, "", style);
        
        //<ReferenciaPet>
        setValue(row,COLUMN_ID_TRANSMISION, "", style);	      
     
         
        //<Seccion>
        setValue(row,COLUMN_SECCION, "", style);
	        
        //<Epigrafe>
        setValue(row,COLUMN_EPIGRAFE, "", style);
	        
        //<DescActividad>
        setValue(row,COLUMN_DESCRIPCION_ACTIVIDAD, "", style);

        //<FechaInicio>
        setValue(row,COLUMN_FECHA_INICIO, "", style);
	        
        //<FechaFin>
        setValue(row,COLUMN_FECHA_FIN, "", style);    
        
     
   
    }
}
