/*
 * Runs the installation programs and checks the resulting tables with SQL. The schema exporter
 * writes to its own in-memory H2 database. The main loader and the address-change loader write to
 * the TestContext database. The income-data reader is checked on the records it returns from a
 * test folder.
 */
package es.daltatra.client.test.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.daltatra.client.test.CargaDatosRenta;
import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.DatosRenta;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class InstallationProgramsTest {

	@Test
	public void schemaExporterCreatesTheTablesOfBothSchemas() {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after the exporter's
		// connections close, so the JdbcTemplate opened later still sees the created tables.
		String url = "jdbc:h2:mem:schemaexport;DB_CLOSE_DELAY=-1";
		ClienteLigeroSchemaExporter exporter = new ClienteLigeroSchemaExporter();
		exporter.setDriver("org.h2.Driver");
		exporter.setUrl(url);
		exporter.setUsername("sa");
		exporter.setPassword("");
		exporter.setDialect("org.hibernate.dialect.H2Dialect");
		exporter.createSchema();
		exporter.createSchemaCambioDomicilio();

		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource(url, "sa", ""));
		// Names are lower-cased because H2 stores unquoted identifiers in upper case.
		List<String> tables = jdbc.queryForList(
				"select lower(table_name) from information_schema.tables where table_schema = 'PUBLIC'", String.class);
		for (String t : new String[] { "certificados_autorizaciones", "usuarios", "usuarios_autorizaciones",
				"procedimiento_certificado", "datos_renta", "municipios", "solicitudes", "solicitud_ent", "entidades", "tipodoc" }) {
			assertTrue(t, tables.contains(t));
		}
	}

	@Test
	public void loaderFillsTheTablesFromTheDataFilesAndCanRunAgain() throws Exception {
		// Starts the context first, so the loader's main runs against the database that
		// TestContext.jdbc later reads.
		TestContext.get();
		ConfigurationAdapterClienteLigero.main(new String[0]);
		JdbcTemplate jdbc = TestContext.jdbc();
		// The counts are exact, so running the loader over that database must not duplicate rows.
		assertEquals(21, jdbc.queryForInt("select count(*) from certificados_autorizaciones"));
		assertEquals(52, jdbc.queryForInt("select count(*) from provincias"));
		assertEquals("Madrid", jdbc.queryForObject(
				"select descripcion from municipios where provincia = '28' and codigo = '079'", String.class));
		assertEquals("5", jdbc.queryForObject(
				"select valor from parametros_configuracion where nombre = 'MAX_PETICIONES_SINCRONA'", String.class));
		assertEquals(2, jdbc.queryForInt("select count(*) from roles"));
		assertEquals("Impuesto de Actividades Económicas", jdbc.queryForObject(
				"select descripcion from certificados_autorizaciones where codigo_certificado = 'AEAT103I'", String.class));
		assertTrue(jdbc.queryForInt("select count(*) from datos_renta where anio = 2015") > 0);
		// a key of AEAT103I is not one of AEAT103
		assertEquals(1, jdbc.queryForInt("select count(*) from sinonimos where codigo_certificado = 'AEAT103I'"));
		assertEquals(0, jdbc.queryForInt("select count(*) from sinonimos where codigo_certificado = 'AEAT103'"));
	}

	@Test
	public void cambioDomicilioLoaderFillsEntitiesAndDocumentTypes() throws Exception {
		JdbcTemplate jdbc = TestContext.jdbc();
		// These rows are checked before the loader is run here, so they come from the context's
		// own setup; rerunning with the listed files must then give type 9's description.
		assertEquals(4, jdbc.queryForInt("select count(*) from entidades"));
		assertEquals("TIE", jdbc.queryForObject("select sdesdoc from tipodoc where ntipodoc = 3", String.class));
		new ConfigurationAdapterCambioDomicilio(TestContext.get(), "/propertiesInicializacion/data-entidades.txt", "/tipos-documentacion.txt")
				.initCambioDomicilio();
		assertEquals("Tarjeta de residencia", jdbc.queryForObject("select sdesdoc from tipodoc where ntipodoc = 9", String.class));
	}

	@Test
	public void rentaDataKeepsEveryYearOfTheFolder() throws Exception {
		// The test folder holds data for two different years, and both must survive loading.
		List<DatosRenta> datos = new CargaDatosRenta("/datosRentaPrueba/").loadRentaData();
		Set<Long> anios = new HashSet<Long>();
		for (DatosRenta d : datos) {
			anios.add(d.getAnio());
		}
		assertEquals(2, anios.size());
	}
}
