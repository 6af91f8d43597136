/*
 * Builds a Solicitud record from a parsed VolanteEmpadronamiento, the raw request XML and a
 * petition id, filling identity, residence, address and birth-place fields and the catalogue
 * descriptions. Most values are copied straight across. Surnames get their particles prepended,
 * the street number is composed from up to four parts, and the birth municipality and province are
 * chosen by the two private helpers according to the birth country's INE code. The nationality,
 * residence municipality and province, birth municipality, province and country, and document type
 * are all dereferenced, so none of them may be null.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.client.test.Constantes;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.common.exceptions.ScspException;

import java.util.Date;

public class SolicitudFactory {

	
	public Solicitud createSolicitud(VolanteEmpadronamiento vol, String xml, String idPeticion) throws ScspException{
		
		Solicitud solicitudTO = new Solicitud();
		
		solicitudTO.setCodigonacionalidad(vol.getNacionalidad().getCodigoINE());
		solicitudTO.setDfecalta(new Date(System.currentTimeMillis()));
		solicitudTO.setDfecnacimiento(vol.getDateFechaNacimiento());
		// The same petition id fills both the petition and the transaction columns.
		solicitudTO.setIdpeticion(idPeticion);
		solicitudTO.setIdtransaccion(idPeticion);
		solicitudTO.setNcodmunicipio(vol.getMunicipioResidencia().getCodigo());
		solicitudTO.setNcodmunicipionacimiento(getMunicipioNacimiento(vol));
		solicitudTO.setNcodprovincia(vol.getProvinciaResidencia().getCodigo());
		solicitudTO.setNcodprovincianacimiento(getProvinciaNacimiento(vol));
		solicitudTO.setNcodtipovia(vol.getTipoVia());
		solicitudTO.setNcodunidadpoblacional(vol.getUnidadPoblacional());
		solicitudTO.setNtipodoc(vol.getTipoDocumentacion().getNtipodoc());
		
		String apellido1 = vol.getApellido1();
		// A non-empty particle goes in front with a space, so particle "P" and surname "S" give "P
		// S"; a null or empty particle leaves the surname alone.
		if ( (vol.getParticulaApellido1() != null) && !vol.getParticulaApellido1().equals("") ) {
			apellido1 = vol.getParticulaApellido1() + " " + apellido1;
		}
		solicitudTO.setSapellido1(apellido1);
		
		String apellido2 = vol.getApellido2();
		if ( (vol.getParticulaApellido2() != null) && !vol.getParticulaApellido2().equals("") ) {
			apellido2 = vol.getParticulaApellido2() + " " + apellido2;
		}
		solicitudTO.setSapellido2(apellido2);		
		
		solicitudTO.setSbloque(vol.getBloque());
		// Every new request built here starts in state "0001".
		solicitudTO.setScodestado("0001");
		solicitudTO.setScodpostal(vol.getCodPostal());
		solicitudTO.setSdestipovia(vol.getTipoVia());
		solicitudTO.setSdocumento(vol.getDocumentacion());
		solicitudTO.setSescalera(vol.getEscalera());
		solicitudTO.setShectometro(vol.getHectometro());
		solicitudTO.setSkilometro(vol.getKilometro());
		solicitudTO.setSnombre(vol.getNombre());
		solicitudTO.setSnombrevia(vol.getNombreVia());
		
		// The number is followed by its optional qualifier after a space, then ",upper" and that
		// part's qualifier: "12", "B", "14", "C" give "12 B,14 C". Missing parts are skipped, and
		// the upper qualifier is appended whether or not an upper number was present.
		String numero = vol.getNumero();
		if ( (vol.getCalificadorNumero() != null) && !vol.getCalificadorNumero().equals("") )
			numero += " " + vol.getCalificadorNumero();
		
		if ( (vol.getNumeroSuperior() != null) && !vol.getNumeroSuperior().equals("") ){
			numero = numero + "," + vol.getNumeroSuperior();
		}
		if ( (vol.getCalificadorNumeroSuperior() != null) && !vol.getCalificadorNumeroSuperior().equals("") ) {
			numero += " " + vol.getCalificadorNumeroSuperior();
		}
			solicitudTO.setSnumero(numero);
			
		solicitudTO.setSplanta(vol.getPlanta());
		solicitudTO.setSportal(vol.getPortal());
		solicitudTO.setSpuerta(vol.getPuerta());
		solicitudTO.setSsexo(vol.getSexo());
		solicitudTO.setStipolocal(vol.getTipoLocal());
		solicitudTO.setVolante(xml);
		
		solicitudTO.setNcodpaisnacimiento(vol.getPaisNacimiento().getCodigoINE());
		// The descriptions the receipt shows.
		solicitudTO.setDescNacionalidad(vol.getNacionalidad().getDescripcion());
		solicitudTO.setDescMunicipio(vol.getMunicipioResidencia().getDescripcion());
		solicitudTO.setDescProvincia(vol.getProvinciaResidencia().getDescripcion());
		
		return solicitudTO;
	}
	
	/**
	 * When the birth country's INE code is "108", the stored municipio code is kept; for any other
	 * country, the country's INE code goes into the municipio slot instead.
	 */
	private String getMunicipioNacimiento(VolanteEmpadronamiento vol){
		String municipio = vol.getMunicipioNacimiento().getCodigo();
		if ("108".equals(vol.getPaisNacimiento().getCodigoINE())) 
			return municipio;
		else 
			return vol.getPaisNacimiento().getCodigoINE();
	}

	
	/**
	 * Uses the same test as above: code "108" keeps the birth province code, and any other code
	 * stores Constantes.EXTRANJERO.
	 */
	private String getProvinciaNacimiento(VolanteEmpadronamiento vol){
		String provincia = vol.getProvinciaNacimiento().getCodigo();
		if ("108".equals(vol.getPaisNacimiento().getCodigoINE())) 
			return provincia;
		else 
			return Constantes.EXTRANJERO;
	}
}
