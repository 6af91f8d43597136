/*
 * Checks that the gateway servlet's doPost copies a fixed file, named by an absolute path, byte
 * for byte into the response. The test first writes known XML to that path, creating the parent
 * directories, then runs doPost with mock objects and compares the arrays. After each test the
 * directory tree under raiz is removed.
 */
package es.daltatra.client.test;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PasarelaTest {

	/** The file the servlet names, relative to the working directory off Windows. */
	private final File raiz = new File("E:");

	@Test
	public void postAnswersWithTheBytesOfItsFile() throws Exception {
		File file = new File("E:/RTC/PCD-STORK/WorkspaceSCSP_Stork/Pasarela/src/PruebaPolling2.xml");
		file.getParentFile().mkdirs();
		byte[] contenido = "<Respuesta><Atributos><IdPeticion>P1</IdPeticion></Atributos></Respuesta>".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(contenido);
		out.close();

		MockHttpServletResponse response = new MockHttpServletResponse();
		new Pasarela().doPost(new MockHttpServletRequest("POST", "/cliente-ligero/pasarela"), response);
		assertArrayEquals(contenido, response.getContentAsByteArray());
	}

	@After
	public void borrar() {
		borrar(raiz);
	}

	/**
	 * Deletes depth first because File.delete fails on a directory that is not empty; listFiles
	 * gives null for a plain file or a missing path, which stops the recursion.
	 */
	private static void borrar(File f) {
		File[] hijos = f.listFiles();
		if (hijos != null) {
			for (File h : hijos) {
				borrar(h);
			}
		}
		f.delete();
	}
}
