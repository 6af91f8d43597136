/*
 * Stand-in for the outside SCSP client library (no registry serves it): writes the request and
 * answer beans as SCSP-style XML messages (an element per property, named as the property with a
 * capital letter; a list property repeats its element; datos especificos keep their own element)
 * and reads them back.
 */
package es.daltatra.client;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class MensajeXml {

	private MensajeXml() {
	}

	/** The bean as the text of an XML message, without XML declaration. */
	static String escribir(Object bean, String raiz, String namespace) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(namespace, raiz);
			doc.appendChild(root);
			escribir(doc, root, bean, namespace);
			return texto(root);
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo escribir el mensaje " + raiz, e);
		}
	}

	private static void escribir(Document doc, Element padre, Object bean, String namespace) throws Exception {
		for (Field f : campos(bean.getClass())) {
			Object valor = f.get(bean);
			if (valor instanceof List) {
				for (Object item : (List<?>) valor) {
					padre.appendChild(elemento(doc, f, item, namespace));
				}
			} else if (valor != null) {
				padre.appendChild(elemento(doc, f, valor, namespace));
			}
		}
	}

	private static Node elemento(Document doc, Field f, Object valor, String namespace) throws Exception {
		if (valor instanceof Element) {
			return doc.importNode((Element) valor, true);
		}
		Element e = doc.createElementNS(namespace, nombre(f));
		if (valor instanceof String || valor instanceof Enum) {
			e.setTextContent(valor.toString());
		} else {
			escribir(doc, e, valor, namespace);
		}
		return e;
	}

	/** Parses a message and reads it into a new bean of the given type. */
	static <T> T leer(String xml, Class<T> tipo) {
		return leer(parse(xml).getDocumentElement(), tipo);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> T leer(Element e, Class<T> tipo) {
		try {
			T bean = tipo.newInstance();
			for (Field f : campos(tipo)) {
				List<Element> hijos = hijos(e, nombre(f));
				if (hijos.isEmpty()) {
					continue;
				}
				Class<?> t = f.getType();
				if (List.class.isAssignableFrom(t)) {
					Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					List<Object> lista = new ArrayList<Object>();
					for (Element hijo : hijos) {
						lista.add(leer(hijo, item));
					}
					f.set(bean, lista);
				} else if (t == Element.class) {
					f.set(bean, hijos.get(0));
				} else if (t == String.class) {
					f.set(bean, hijos.get(0).getTextContent());
				} else if (t.isEnum()) {
					f.set(bean, Enum.valueOf((Class<Enum>) t, hijos.get(0).getTextContent()));
				} else {
					f.set(bean, leer(hijos.get(0), t));
				}
			}
			return bean;
		} catch (Exception ex) {
			throw new IllegalStateException("No se pudo leer el mensaje " + e.getLocalName(), ex);
		}
	}

	static Document parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalStateException("Mensaje XML no valido", e);
		}
	}

	static String texto(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	static List<Element> hijos(Element e, String nombre) {
		List<Element> hijos = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && nombre.equals(n.getLocalName())) {
				hijos.add((Element) n);
			}
		}
		return hijos;
	}

	private static List<Field> campos(Class<?> tipo) {
		List<Field> campos = new ArrayList<Field>();
		for (Field f : tipo.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				campos.add(f);
			}
		}
		return campos;
	}

	private static String nombre(Field f) {
		return Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
	}
}
