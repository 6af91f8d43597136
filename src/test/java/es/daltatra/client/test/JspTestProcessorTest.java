/*
 * Unit tests of two helpers of the form processor, run without any database or Spring context.
 * parse must turn an XML string into its namespace-aware root element, give null for an empty
 * string, and throw ScspException with code 0239 on malformed XML. read must give a parameter's
 * value, or null when the parameter is empty or absent.
 */
package es.daltatra.client.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Element;

import es.daltatra.common.exceptions.ScspException;

public class JspTestProcessorTest {

	/**
	 * Built through an empty anonymous subclass with all three constructor arguments null; the
	 * tests call only parse and read on it.
	 */
	private final JspTestProcessor processor = new JspTestProcessor(null, null, null) {
	};

	@Test
	public void parseGivesTheRootElementOfGoodXml() {
		Element e = processor.parse("<DatosEspecificos xmlns=\"urn:x\"><A>1</A></DatosEspecificos>");
		assertEquals("DatosEspecificos", e.getLocalName());
		assertEquals("urn:x", e.getNamespaceURI());
		assertNull(processor.parse(""));
	}

	@Test
	public void parseRefusesBadXmlWithCode0239() {
		try {
			processor.parse("<DatosEspecificos><A>");
			fail();
		} catch (ScspException e) {
			assertEquals("0239", e.getScspCode());
		}
	}

	@Test
	public void readGivesNullForEmptyOrMissingFields() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/x");
		request.addParameter("certificado", "C1");
		request.addParameter("cif", "");
		assertEquals("C1", processor.read(request, "certificado"));
		assertNull(processor.read(request, "cif"));
		assertNull(processor.read(request, "otro"));
	}
}
