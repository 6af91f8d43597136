/*
 * Servlet that answers every POST with the bytes of a fixed XML file read from disk and never
 * reads the incoming request body. leerMensaje first copies the whole file into memory, and
 * escribirMensaje then streams those bytes to the response; both loops move data in chunks and
 * close the stream they are given. A failure while reading or writing is logged and answered with
 * status 500. An error raised outside that inner block is logged as fatal, and the response buffer
 * is flushed.
 */
package es.daltatra.client.test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Pasarela extends HttpServlet {

    //Constantes públicas.
    public static final long serialVersionUID = 0;

    public static final String CTE_VALIDAR_REQ_ORG_SI              = "SI";
    public static final String CTE_VALIDAR_REQ_ORG_UNO             = "UNO";
    public static final String CTE_VALIDAR_REQ_ORG_NO              = "NO";
    public static final String CTE_OPER_SINCRONA                   = "PeticionSincrona";
    public static final String CTE_OPER_ASINCRONA                  = "PeticionAsincrona";
    public static final String CTE_OPER_POOLING                    = "SolicitudRespuesta";
    public static final String CTE_SERV_SINCRONA                   = "Sincrona";
    public static final String CTE_SERV_ASINCRONA                  = "Asincrona";

    public static final String CTE_CABECERA_SOAP                   = "soapaction";

    Logger log = Logger.getLogger(Pasarela.class);
    /**
     * Chunk sizes for leerMensaje and escribirMensaje: each read moves at most this many bytes, so
     * a 2500-byte file takes at least three reads (for example 1024, 1024 and 452 bytes) before
     * read returns -1.
     */
    int tamBufferLectura   = 1024;
    int tamBufferEscritura = 1024;

    /**
     * Only POST is handled; the request content is never read, so every caller receives the same
     * XML.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        log.info("Entramos en la Pasarela...");

        InputStream streamXmlRespuestaSalida        = null;
        ByteArrayOutputStream  streamXmlMensajeEntrada        = null;
        Connection conn                             = null;

        try {
            log.info("Enviando la respuesta al solicitante...");

            log.info("#####################################################");
            log.info("# Devolviendo peticion de pruebas!                 #");
            log.info("#####################################################");

            try {
                //Se devuelve como respuesta el contenido de un fichero XML de pruebas.
                String file = "E:/RTC/PCD-STORK/WorkspaceSCSP_Stork/Pasarela/src/PruebaPolling2.xml";
                // The whole file is buffered before anything is written, so a read failure happens
                // before any bytes reach the client and the 500 status can still be sent.
                streamXmlMensajeEntrada =
                    leerMensaje(new BufferedInputStream(new FileInputStream(file)));

                // The buffered bytes are wrapped again as an input stream so escribirMensaje can
                // copy them with the same chunked loop.
                streamXmlRespuestaSalida =
                    new ByteArrayInputStream(streamXmlMensajeEntrada.toByteArray());

                //Reescribimos el stream de entrada en el de salida.
                escribirMensaje(streamXmlRespuestaSalida,
                           response.getOutputStream());

            } catch (Exception exc) {
                // An I/O error is logged and answered with status 500.
                log.error("Error de I/O enviando la respuesta. " + exc.getMessage());
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error de I/O enviando la respuesta");
                // Returning here skips the success log lines.
                return;
            }

            log.info("Enviando la respuesta al solicitante...OK");

            //Fin de la ejecucion. se sale del servlet.
            log.info("Fin de ejecución. Salimos de la pasarela!!");

        } catch (Exception exc) {

            // This is reached only when something outside the inner try fails, such as sendError
            // itself; flushing sends whatever is already buffered.
            log.fatal("Error génerico en la pasarela" + exc.getMessage() + " " + exc.getCause());
            response.flushBuffer();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Copies the input to the output until read returns -1 and then closes the output; on the
     * servlet output stream this commits the response, so nothing more can be written after the
     * call.
     */
    protected void escribirMensaje(InputStream streamMensaje, OutputStream streamSalida) throws IOException{
        //Leo del buffer de entrada..
        int bytesLeidos = 0;
        byte[] buffer = new byte[this.tamBufferEscritura];
        while ((bytesLeidos = streamMensaje.read(buffer, 0, buffer.length)) != -1) {
            streamSalida.write(buffer, 0, bytesLeidos);
        }

        streamSalida.close();
    }

    /**
     * Reads the stream to its end into a growing byte buffer and closes the input, so only the
     * returned buffer remains in use; an empty stream yields an empty buffer.
     */
    protected ByteArrayOutputStream leerMensaje(InputStream streamEntrada) throws IOException {

        int bytesLeidos = 0;
        byte[] buffer = new byte[this.tamBufferLectura];
        ByteArrayOutputStream streamXmlPeticionEntrada = new ByteArrayOutputStream();

        while ((bytesLeidos = streamEntrada.read(buffer, 0, buffer.length)) != -1) {
            streamXmlPeticionEntrada.write(buffer, 0, bytesLeidos);
        }
        // Closing here also releases the file stream opened in doPost.
        streamEntrada.close();
        return streamXmlPeticionEntrada;
    }

}
