/*
 * Stand-in for the outside SCSP client library (no registry serves it): gives request ids, keeps
 * the record of each request (its transmissions and its request and answer messages) and asks the
 * data provider. The data providers are remote servers that cannot be had: the provider here is a
 * plain stand-in that answers each transmission with state 0003 (Tramitada), a new transmission id
 * and the request's own generic data and datos especificos. An asynchronous request is confirmed
 * with state 0002 and answered in full when it is polled. Receipts are made with the project's
 * own PDF parts.
 */
package es.daltatra.client;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.DatosGenericos;
import es.daltatra.bean.common.Estado;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.bean.common.Transmisiones;
import es.daltatra.client.test.pdf.PDFDatosEspecificos;
import es.daltatra.client.test.pdf.PDFDatosGenericos;
import es.daltatra.client.test.pdf.PDFUtilities;
import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.domain.TipoMensaje;
import es.daltatra.common.domain.Token;
import es.daltatra.common.domain.Transmision;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;
import es.daltatra.common.utils.StaticContextSupport;

public class ClienteUnico {

	public static final int MENSAJE_PETICION = 1;
	public static final int MENSAJE_RESPUESTA = 3;
	public static final String ESTADO_EN_PROCESO = "0002";
	public static final String ESTADO_TRAMITADA = "0003";

	private static final AtomicInteger CONTADOR = new AtomicInteger();

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/** The client of the Spring context (bean clienteUnicoProvisional). */
	public static ClienteUnico getInstance() {
		return (ClienteUnico) StaticContextSupport.getContextInstance().getBean("clienteUnicoProvisional");
	}

	public String getIDPeticion(String codigoCertificado) {
		return String.format("PCL%d%03d", System.currentTimeMillis(), CONTADOR.incrementAndGet() % 1000);
	}

	public Respuesta realizaPeticionSincrona(Peticion peticion) {
		Session session = sessionFactory.openSession();
		try {
			Transaction tx = session.beginTransaction();
			PeticionRespuesta registro = registrar(session, peticion, 1);
			Respuesta respuesta = responder(session, registro);
			tx.commit();
			return respuesta;
		} finally {
			session.close();
		}
	}

	public ConfirmacionPeticion realizaPeticionAsincrona(Peticion peticion) {
		Session session = sessionFactory.openSession();
		try {
			Transaction tx = session.beginTransaction();
			// The SCSP library sends an asynchronous request on to the data provider. This stub
			// only stores the request and confirms it with state 0002; the answer is built on the
			// first realizaSolicitudRespuesta for this id and reused on later polls.
			registrar(session, peticion, 0);
			tx.commit();
		} finally {
			session.close();
		}
		ConfirmacionPeticion confirmacion = new ConfirmacionPeticion();
		confirmacion.setAtributos(atributos(peticion.getAtributos(), ESTADO_EN_PROCESO, "En proceso"));
		return confirmacion;
	}

	public Respuesta realizaSolicitudRespuesta(SolicitudRespuesta solicitud) {
		String idPeticion = solicitud.getAtributos().getIdPeticion();
		Session session = sessionFactory.openSession();
		try {
			Transaction tx = session.beginTransaction();
			PeticionRespuesta registro = (PeticionRespuesta) session.get(PeticionRespuesta.class, idPeticion);
			if (registro == null) {
				throw ScspException.getScspException("0502", new String[] { "No existe la peticion " + idPeticion });
			}
			Token anterior = token(session, registro, MENSAJE_RESPUESTA);
			Respuesta respuesta = anterior != null ? MensajeXml.leer(anterior.getDatos(), Respuesta.class)
					: responder(session, registro);
			tx.commit();
			return respuesta;
		} finally {
			session.close();
		}
	}

	/** The receipt of a stored transmission, from the answer of its request. */
	public ByteArrayOutputStream generaJustificanteTransmision(String idTransmision, String idPeticion) {
		Session session = sessionFactory.openSession();
		try {
			PeticionRespuesta registro = (PeticionRespuesta) session.get(PeticionRespuesta.class, idPeticion);
			Token token = registro == null ? null : token(session, registro, MENSAJE_RESPUESTA);
			if (token != null) {
				for (TransmisionDatos td : MensajeXml.leer(token.getDatos(), Respuesta.class).getTransmisiones().getTransmisionDatos()) {
					if (idTransmision.equals(td.getDatosGenericos().getTransmision().getIdTransmision())) {
						return generaJustificanteTransmision(td, idPeticion);
					}
				}
			}
		} finally {
			session.close();
		}
		throw ScspException.getScspException("0502", new String[] { "No existe la transmision " + idTransmision + " de la peticion " + idPeticion });
	}

	/** The receipt (PDF) of one transmission: its generic data and its datos especificos. */
	public ByteArrayOutputStream generaJustificanteTransmision(TransmisionDatos transmision, String idPeticion) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Document document = new Document(PageSize.A4);
			PdfWriter.getInstance(document, out);
			document.open();
			PDFUtilities.createCabecera(document, "Justificante de transmisi\u00f3n de datos", PDFUtilities.getLogo("logo.png"));
			new PDFDatosGenericos().addDatosGenericos(document, transmision, idPeticion);
			if (transmision.getDatosEspecificos() != null) {
				PDFUtilities.createTitulo(document, " Datos espec\u00edficos", PDFUtilities.getVinieta());
				new PDFDatosEspecificos().addDatosEspecificos(document, transmision);
			}
			document.close();
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0502", new String[] { "No se pudo generar el justificante: " + e.getMessage() });
		}
		return out;
	}

	/** Stores the request and its message; sincrona is 1 for a synchronous request. */
	private PeticionRespuesta registrar(Session session, Peticion peticion, int sincrona) {
		Atributos a = peticion.getAtributos();
		Servicio servicio = (Servicio) session.get(Servicio.class, a.getCodigoCertificado());
		if (servicio == null) {
			throw ScspException.getScspException("0234", new String[] { "No existe el servicio " + a.getCodigoCertificado() });
		}
		PeticionRespuesta registro = new PeticionRespuesta();
		registro.setIdPeticion(a.getIdPeticion());
		registro.setServicio(servicio);
		registro.setEstado(ESTADO_EN_PROCESO);
		registro.setFechaPeticion(new Date());
		registro.setNumeroTransmisiones(peticion.getSolicitudes().getSolicitudTransmision().size());
		registro.setTransmisionSincrona(sincrona);
		session.save(registro);
		// The library numbers the transmissions of a request that come without IdSolicitud.
		int n = 0;
		for (SolicitudTransmision solicitud : peticion.getSolicitudes().getSolicitudTransmision()) {
			n++;
			if (solicitud.getDatosGenericos().getTransmision().getIdSolicitud() == null) {
				solicitud.getDatosGenericos().getTransmision().setIdSolicitud(String.valueOf(n));
			}
		}
		guardarMensaje(session, registro, MENSAJE_PETICION, MensajeXml.escribir(peticion, "Peticion", namespace(servicio, "peticion")));
		return registro;
	}

	/**
	 * The data provider's stand-in: answers every transmission of the stored request with its own
	 * generic data and datos especificos, and stores the answer and its transmissions.
	 */
	private Respuesta responder(Session session, PeticionRespuesta registro) {
		// The SCSP library's client sends the request to the remote data provider and returns that
		// provider's answer. This stub builds the answer here instead: it reads back the stored
		// request message and echoes each transmission's own generic data and datos especificos
		// with state 0003, so no answer holds data from a real provider.
		Peticion peticion = MensajeXml.leer(token(session, registro, MENSAJE_PETICION).getDatos(), Peticion.class);
		Respuesta respuesta = new Respuesta();
		respuesta.setAtributos(atributos(peticion.getAtributos(), ESTADO_TRAMITADA, "Tramitada"));
		respuesta.setTransmisiones(new Transmisiones());
		Date ahora = new Date();
		int n = 0;
		for (SolicitudTransmision solicitud : peticion.getSolicitudes().getSolicitudTransmision()) {
			DatosGenericos dg = solicitud.getDatosGenericos();
			dg.getTransmision().setIdTransmision(registro.getIdPeticion() + "-" + (++n));
			dg.getTransmision().setFechaGeneracion(DateUtils.parseISO8601(ahora));
			TransmisionDatos td = new TransmisionDatos();
			td.setDatosGenericos(dg);
			td.setDatosEspecificos(solicitud.getDatosEspecificos());
			respuesta.getTransmisiones().getTransmisionDatos().add(td);

			Transmision t = new Transmision();
			t.setIdTransmision(dg.getTransmision().getIdTransmision());
			t.setPeticion(registro);
			t.setNifFuncionario(dg.getSolicitante() == null || dg.getSolicitante().getFuncionario() == null ? null
					: dg.getSolicitante().getFuncionario().getNifFuncionario());
			t.setDocTitular(dg.getTitular() == null ? null : dg.getTitular().getDocumentacion());
			t.setFechaGeneracion(ahora);
			session.save(t);
		}
		registro.setEstado(ESTADO_TRAMITADA);
		session.update(registro);
		guardarMensaje(session, registro, MENSAJE_RESPUESTA,
				MensajeXml.escribir(respuesta, "Respuesta", namespace(registro.getServicio(), "respuesta")));
		return respuesta;
	}

	private static Atributos atributos(Atributos peticion, String codigoEstado, String literal) {
		Atributos a = new Atributos();
		a.setIdPeticion(peticion.getIdPeticion());
		a.setNumElementos(peticion.getNumElementos());
		a.setTimeStamp(peticion.getTimeStamp());
		a.setCodigoCertificado(peticion.getCodigoCertificado());
		Estado estado = new Estado();
		estado.setCodigoEstado(codigoEstado);
		estado.setLiteralError(literal);
		a.setEstado(estado);
		return a;
	}

	private static void guardarMensaje(Session session, PeticionRespuesta registro, int tipo, String xml) {
		Token token = new Token();
		token.setPeticion(registro);
		token.setTipoMensaje((TipoMensaje) session.get(TipoMensaje.class, tipo));
		token.setDatos(xml);
		session.save(token);
	}

	private static Token token(Session session, PeticionRespuesta registro, int tipo) {
		return (Token) session.createQuery("from Token where peticion.idPeticion = ? and tipoMensaje.id = ?")
				.setString(0, registro.getIdPeticion()).setInteger(1, tipo).uniqueResult();
	}

	/** The namespace of the SCSP messages (peticion, respuesta) of the service's schema version. */
	static String namespace(Servicio servicio, String mensaje) {
		return servicio.getVersionEsquema().endsWith("V2") ? "http://www.map.es/scsp/esquemas/V2/" + mensaje
				: "http://intermediacion.redsara.es/scsp/esquemas/V3/" + mensaje;
	}
}
