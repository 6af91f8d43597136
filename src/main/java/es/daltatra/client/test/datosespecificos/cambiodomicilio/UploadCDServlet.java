/*
 * POST takes the multipart upload and parses its file part as namespace-aware XML with DOCTYPE
 * refused. It stores both the VolanteProcessor result and the raw document in the session, then
 * forwards back to uploadVolante.jsp. GET builds a PDF in memory. With op=justificante it uses the
 * stored Solicitud found by idPeticion, the nombre.solicitante setting and the session user's
 * unit. For any other op it uses the session's volanteEmpadronamientoCargado, the form's organismo
 * and unidad, and the ticked entities.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.EntidadDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.pdf.PDFAutorizacionMaker;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.pdf.PDFJustificanteMaker;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.w3c.dom.Document;

/**
 * Change of address: loads the citizen's volante (POST, multipart) into the session for
 * DatosEspecificosCD, and gives the consent form (op=autorizacion) and the receipt of a stored
 * request (op=justificante&idPeticion=..) as PDF.
 */
public class UploadCDServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Document doc;
		try {
			FileItem volante = null;
			// Form fields are skipped and the last file part wins. With no file part, volante
			// stays null and the parse call's NullPointerException is caught below as a bad file.
			for (Object item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
				if (!((FileItem) item).isFormField()) {
					volante = (FileItem) item;
				}
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Rejects any document type declaration, and with it external entities in the uploaded
			// file. A parser without this Xerces feature throws from setFeature, which ends in the
			// same error page.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(volante.getInputStream());
		} catch (Exception e) {
			request.setAttribute("error", "El fichero no es un volante de empadronamiento en XML: " + e.getMessage());
			request.getRequestDispatcher("error.jsp").forward(request, response);
			return;
		}
		// VolanteProcessor also gets the request.
		request.getSession().setAttribute("volanteEmpadronamiento", new VolanteProcessor(doc, request).getVolante());
		request.getSession().setAttribute("xmlVolante", doc);
		request.getRequestDispatcher("uploadVolante.jsp?cargado=true").forward(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// getRealPath gives the web application's root on disk for the PDF makers. The servlet API
		// returns null for it when the application is not unpacked.
		String path = getServletContext().getRealPath("");
		ByteArrayOutputStream pdf;
		if ("justificante".equals(request.getParameter("op"))) {
			Solicitud solicitud = ((SolicitudDAO) bean("dbSolicitud")).getByIdPeticion(request.getParameter("idPeticion"));
			String organismo = ((ParametroConfiguracionDao) bean("parametroConfiguracionDao")).select("nombre.solicitante").getValor();
			// Expects a signed-in user under USUARIO in the session; without one this throws
			// NullPointerException.
			String unidad = ((Usuario) request.getSession().getAttribute("USUARIO")).getUnidadTramitadora();
			pdf = new PDFJustificanteMaker(path, solicitud, organismo, unidad, new ArrayList<Entidad>(solicitud.getEntidades())).makePdf();
		} else {
			VolanteEmpadronamiento volante = (VolanteEmpadronamiento) request.getSession().getAttribute("volanteEmpadronamientoCargado");
			pdf = new PDFAutorizacionMaker(path, volante, request.getParameter("organismo"), request.getParameter("unidad"),
					entidades(request)).makePdf();
		}
		response.setContentType("application/pdf");
		// The whole PDF is in the buffer, so its exact size can be set before any byte is written.
		response.setContentLength(pdf.size());
		pdf.writeTo(response.getOutputStream());
	}

	/** The entities ticked in the form (entidad_i), or all of them when none is. */
	private static List<Entidad> entidades(HttpServletRequest request) {
		EntidadDAO dao = (EntidadDAO) bean("dbEntidad");
		List<Entidad> entidades = new ArrayList<Entidad>();
		// Each entidad_ parameter's value is an entity code, added in the order getParameterNames
		// gives, not by its suffix.
		for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements();) {
			String nombre = (String) e.nextElement();
			if (nombre.startsWith("entidad_")) {
				entidades.add(dao.getByCodigo(request.getParameter(nombre)));
			}
		}
		// An empty selection prints every entity, so a form with nothing ticked is not a blank
		// list.
		return entidades.isEmpty() ? dao.getAll() : entidades;
	}

	private static Object bean(String name) {
		return StaticContextSupport.getContextInstance().getBean(name);
	}
}
