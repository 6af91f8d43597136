/*
 * Stand-in for the @firma certificate validation service (a remote sign-in service that cannot be
 * had here). It trusts the certificate it is given and answers from the certificate's own subject:
 * NIFResponsable is the SERIALNUMBER, NombreApellidosResponsable is GIVENNAME SURNAME, else CN.
 */
package es.daltatra.common.afirma;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AFirmaCertificateValidator {

	private static final Map<String, String> OIDS = new HashMap<String, String>();
	static {
		OIDS.put("2.5.4.5", "SERIALNUMBER");
		OIDS.put("2.5.4.42", "GIVENNAME");
		OIDS.put("2.5.4.4", "SURNAME");
	}

	public Document validarCertificado(X509Certificate certificado) throws Exception {
		certificado.checkValidity();
		Map<String, String> subject = new HashMap<String, String>();
		String dn = certificado.getSubjectX500Principal().getName(X500Principal.RFC2253, OIDS);
		for (Rdn rdn : new LdapName(dn).getRdns()) {
			subject.put(rdn.getType().toUpperCase(), String.valueOf(rdn.getValue()));
		}
		String nombre = subject.containsKey("GIVENNAME") && subject.containsKey("SURNAME")
				? subject.get("GIVENNAME") + " " + subject.get("SURNAME") : subject.get("CN");

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("ValidarCertificadoResponse");
		doc.appendChild(root);
		campo(doc, root, "NIFResponsable", subject.get("SERIALNUMBER"));
		campo(doc, root, "NombreApellidosResponsable", nombre);
		return doc;
	}

	private static void campo(Document doc, Element root, String id, String valor) {
		if (valor == null) {
			return;
		}
		Element campo = doc.createElement("Campo");
		Element idCampo = doc.createElement("idCampo");
		idCampo.setTextContent(id);
		Element valorCampo = doc.createElement("valorCampo");
		valorCampo.setTextContent(valor);
		campo.appendChild(idCampo);
		campo.appendChild(valorCampo);
		root.appendChild(campo);
	}
}
