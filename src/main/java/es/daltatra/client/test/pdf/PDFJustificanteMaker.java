/*
 * Servlet that returns transmission receipts for download, either as one PDF or as a ZIP of
 * several. doPost picks the path. With a Respuesta in the session, it streams a single PDF when
 * the response holds exactly one transmission, and otherwise zips those named in the
 * idtransmisiones parameter. Without one, it fetches receipts by the request and transmission ids
 * in the idstransmision parameter. The ZIP paths write each PDF into a directory from
 * createTempDirectory and pass it to enviar, which packs it and writes the archive to the
 * response. Rejected input goes to redirectError.
 */
package es.daltatra.client.test.pdf;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.ClienteUnico;
import es.daltatra.client.thin.servlet.ClienteLigeroServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFJustificanteMaker extends ClienteLigeroServlet {
	private static final long serialVersionUID = 1L;

	private static final Log log =LogFactory.getLog(PDFJustificanteMaker.class);

	/*
	 * (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request,
	 *      HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		this.doPost(request, response);
	}
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		Respuesta respuesta=(Respuesta) request.getSession().getAttribute("respuesta");
		
		
		if (respuesta==null) {
			
			if (request.getParameter("idstransmision")==null) {
				String msg="No se ha encontrado la respuesta en sesión, no se ha podido generar el PDF";
				log.error(msg);
				this.redirectError(response,request, msg);				
			}
			else {
				log.debug("Solicitando PDFs de consulta a posteriori");
				this.makePosteriorPDF(response,request);
			}
			
			
			
		}	
		else 
			if (respuesta.getTransmisiones()!=null&&respuesta.getTransmisiones().getTransmisionDatos()!=null ) {
				// Exactly one transmission gives a bare PDF; zero or several take the ZIP path.
				if (respuesta.getTransmisiones().getTransmisionDatos().size()==1) 
					this.makeSincronaPDF(respuesta, response,request);
				else
					this.makeAsincronaPDF(respuesta, response,request);

			}
			else {
				String msg="No se han encontrado transmisiones en la respuesta, no se ha podido generar el PDF";
				log.error(msg);
				this.redirectError(response,request, msg);
			}
	}





	private void makePosteriorPDF( HttpServletResponse response,HttpServletRequest request) throws IOException, ServletException {
		String idtransmisiones=request.getParameter("idstransmision");
		if (idtransmisiones==null) {
			this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
			return;
		}
		// StringTokenizer treats each character of the delimiter string as a separate delimiter,
		// so any run of '$' splits pairs and any run of '#' splits a pair's two fields. For
		// example, 'P1###T1$$$P2###T2' yields the pairs (P1,T1) and (P2,T2).
		StringTokenizer st=new StringTokenizer(idtransmisiones,"$$$");
		if(!st.hasMoreTokens()) {
			this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
			return;
		}
		ClienteUnico cliente=ClienteUnico.getInstance();
		File tempDir=createTempDirectory();
		while (st.hasMoreTokens()) {
			String par=st.nextToken();
			
			StringTokenizer st2=new StringTokenizer(par,"###");
			if(!st2.hasMoreTokens()) {
				this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
				return;
			}
			String idpeticion=st2.nextToken();
			if(!st2.hasMoreTokens()) {
				this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
				return;
			}
			String idtrans=st2.nextToken();
			// The file name is idpeticion-idtrans.pdf, e.g. 'P1-T1.pdf'.
			File fichero=this.ficheroEnDirectorio(tempDir, idpeticion+"-"+idtrans+".pdf");
			// Each pair must resolve inside the temp directory and pass isTransmisionDelUsuario;
			// the first pair that fails ends the request with an error page.
			if (fichero==null || !this.isTransmisionDelUsuario(request, idpeticion, idtrans)) {
				this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
				return;
			}
			// The receipt is generated from the two ids alone, since there is no session Respuesta
			// on this path.
			ByteArrayOutputStream bout=cliente.generaJustificanteTransmision(idtrans,idpeticion);
			FileOutputStream out=new FileOutputStream(fichero);
			bout.writeTo(out);
			out.flush();
			out.close();
		}		
		// A null request id makes enviar use the generic name 'Justificantes.zip'.
		this.enviar(response, request, tempDir, null);
	}




	private void makeAsincronaPDF(Respuesta respuesta,
			HttpServletResponse response,HttpServletRequest request) throws IOException, ServletException {
		// The parameter name is idtransmisiones, not the idstransmision read by doPost and
		// makePosteriorPDF.
		String idtransmisiones=request.getParameter("idtransmisiones");
		String idpeticion=respuesta.getAtributos().getIdPeticion();
		if (idtransmisiones==null) {
			this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
			return;
		}
		StringTokenizer st=new StringTokenizer(idtransmisiones,"$$$");
		if(!st.hasMoreTokens()) {
			this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
			return;
		}
		List<String> idstrans=new ArrayList<String>();
		
		while (st.hasMoreTokens()) {
			idstrans.add(st.nextToken());
		}
		ClienteUnico cliente=ClienteUnico.getInstance();
		
		File tempDir=createTempDirectory();
		
		// Only transmissions that are both in the session response and listed in the parameter are
		// written; listed ids missing from the response are skipped without an error.
		for (TransmisionDatos transmision:respuesta.getTransmisiones().getTransmisionDatos()) {
			String idtransmision=transmision.getDatosGenericos().getTransmision().getIdTransmision();
			if (idstrans.contains(idtransmision)) {
				// Each file is named by the bare transmission id, so each selected transmission
				// gives one file.
				File fichero=this.ficheroEnDirectorio(tempDir, idtransmision+".pdf");
				if (fichero==null) {
					this.redirectError(response,request, "No se han podido recuperar las transmisiones para generar los justificantes" );
					return;
				}
				ByteArrayOutputStream bout=cliente.generaJustificanteTransmision(transmision,idpeticion);
				FileOutputStream out=new FileOutputStream(fichero);
				bout.writeTo(out);
				out.flush();
				out.close();
			}
			
		}
		this.enviar(response, request, tempDir, idpeticion);
		
	}




	/**
	 * Returns null when the resolved file would lie outside dir, e.g. for a name like '../x.pdf'.
	 * The trailing separator on base stops a sibling directory such as '/tmp/abc2' from matching
	 * '/tmp/abc'.
	 */
	private File ficheroEnDirectorio(File dir, String nombre) throws IOException {
		File fichero=new File(dir,nombre);
		String base=dir.getCanonicalPath()+File.separator;
		if (!fichero.getCanonicalPath().startsWith(base)) return null;
		return fichero;
	}




	private void enviar(HttpServletResponse response,
			HttpServletRequest request, File tempDir,String idpeticion) throws IOException, ServletException {
		byte[] zip=this.empaquetarZip(response, request, tempDir);
		// When no archive comes back, nothing more is written to the response here.
		if (zip==null) return;
		String outFilename="Justificantes.zip";
		if (idpeticion!=null) outFilename="Justificantes - "+idpeticion+".zip";

	 //generar el fichero de salida  
		ServletOutputStream sos=response.getOutputStream();
		response.setContentType("application/zip");

		// Asks browsers and proxies not to reuse a cached copy of the download.
		response.setHeader("Expires","0");
		response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma","public");

		
		// attachment makes the browser save the archive under outFilename rather than display it.
		response.setHeader( "Content-Disposition", "attachment;filename=\""+outFilename+"\""); 

		sos.write(zip);
		sos.flush();
		
	}




	/**
	 * Generates the receipt PDF of the single transmission and writes it to the response.
	 * @param respuesta
	 * @param response
	 * @param request
	 * @throws IOException
	 * @throws ServletException
	 */
	private void makeSincronaPDF(Respuesta respuesta,
				HttpServletResponse response, HttpServletRequest request) throws IOException, ServletException {
		try {

			String idpeticion=respuesta.getAtributos().getIdPeticion();
			
			
			// All headers are set before any body bytes, because they can no longer change once
			// the response is committed.
			response.setContentType("application/pdf");
			
	
			response.setHeader("Expires","0");
			response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma","public");
	
			
			response.setHeader( "Content-Disposition", "attachment;filename=\"Justificante - "+idpeticion+".pdf\""); 
			// doPost calls this only when the list has exactly one entry, so next() returns that
			// transmission.
			TransmisionDatos transmision=respuesta.getTransmisiones().getTransmisionDatos().iterator().next();
			ClienteUnico cliente=ClienteUnico.getInstance();
			ByteArrayOutputStream bout=cliente.generaJustificanteTransmision(transmision,idpeticion);
			
			// The PDF is fully buffered in memory first, so its exact length can be sent.
			response.setContentLength(bout.size());
			ServletOutputStream out=response.getOutputStream();
			bout.writeTo(out);
			out.flush();
		
		}
		catch(Exception e){ 
			// Any failure here, including PDF generation, becomes an error page that carries the
			// exception message.
			this.redirectError(response, request, " Error generando PDF : "+e.getMessage() );
		}
	}	





}
