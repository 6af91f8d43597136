/*
 * Loads countries, autonomous communities, provinces and municipalities once, through four DAOs,
 * at construction. It keeps them as insertion-ordered maps from code to description, with
 * provinces grouped by community and municipalities grouped by province. The getters return these
 * live maps, so a change one caller makes is seen by every other caller. It also looks up the DGP
 * code of Spain among the countries.
 */
package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.ComunidadAutonoma;
import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.client.test.gestusers.db.ComunidadAutonomaDAO;
import es.daltatra.client.test.gestusers.db.MunicipioDAO;
import es.daltatra.client.test.gestusers.db.PaisDAO;
import es.daltatra.client.test.gestusers.db.ProvinciaDAO;
import es.daltatra.common.exceptions.ScspException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Clase para la gestion de datos geograficos
 *
 */
public class DatosGeograficosManager {

    /**
     * INE community code to description.
     */
    private LinkedHashMap<String, String> comunidades;

    /**
     * Catastro community code to description.
     */
    private LinkedHashMap<String, String> comunidades_catastro;

    /**
     * INE community code to that community's provinces. For each community, the inner map is the
     * same object as the one in provincias_catastro.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> provincias;

    private LinkedHashMap<String, LinkedHashMap<String, String>> provincias_catastro;

    /**
     * Every province code to its description, across all communities; a code that appears twice
     * keeps the later description.
     */
    private LinkedHashMap<String, String> provincias_sincomunidad;

    /**
     * Province code to that province's municipalities, each as code to description.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> municipios;

    /**
     * DGP country code to description.
     */
    private LinkedHashMap<String, String> paises;
    
    private String ESPANIA = "ESPAÑA";
    /**
     * Returned by getCodigoEspania when no country is described as ESPAÑA; otherwise init
     * overwrites it.
     */
    private String COD_ESPANIA = "ESP";

    PaisDAO daoPais;
    
    ComunidadAutonomaDAO daoComunidad;
    
    ProvinciaDAO daoProvincia;
    
    MunicipioDAO daoMunicipio;

    private DatosGeograficosManager(PaisDAO daoPais, ComunidadAutonomaDAO daoComunidad, ProvinciaDAO daoProvincia, MunicipioDAO daoMunicipio) throws ScspException {

    	this.daoPais = daoPais;
        this.daoComunidad = daoComunidad;
        this.daoProvincia = daoProvincia;
        this.daoMunicipio = daoMunicipio;
        
        // All maps are filled here, so every getter works once construction returns. A
        // ScspException from a DAO aborts construction.
        init();

    }

    private void init() throws ScspException {
    	
    	comunidades = new LinkedHashMap<>();
    	comunidades_catastro = new LinkedHashMap<>();
        List<ComunidadAutonoma> comunidadesList = daoComunidad.getAll();
        for(ComunidadAutonoma comunidad : comunidadesList) {
        	comunidades.put(comunidad.getCodigoIne(), comunidad.getDescripcion());
        	comunidades_catastro.put(comunidad.getCodigoCatastro(), comunidad.getDescripcion());
        }
        
        paises = new LinkedHashMap<>();
        List<Pais> paisesList = daoPais.getAll();
        for(Pais pais : paisesList) {
        	paises.put(pais.getCodigoDGP(), pais.getDescripcion());
        	// Compares the trimmed description with "ESPAÑA", ignoring case. If several countries
        	// match, the last one read wins.
        	if(ESPANIA.compareToIgnoreCase(pais.getDescripcion().trim()) == 0) {
        		COD_ESPANIA = pais.getCodigoDGP();
        	}
        }
        
        provincias = new LinkedHashMap<>();
        provincias_catastro = new LinkedHashMap<>();
        provincias_sincomunidad = new LinkedHashMap<>();
        List<Provincia> provinciasList = daoProvincia.getAll();
        for(Provincia provincia : provinciasList) {
        	// The inner map is created on the first province seen for each community. It is
        	// registered under both the INE and the Catastro code of the community, which is
        	// re-read through select, so both maps share it.
        	LinkedHashMap<String, String> tmpLinkedMap = provincias.get(provincia.getComunidad().getCodigoIne());
        	if(tmpLinkedMap == null) {
        		tmpLinkedMap = new LinkedHashMap<>();
        		ComunidadAutonoma comunidad = daoComunidad.select(provincia.getComunidad().getCodigoIne());
        		provincias.put(comunidad.getCodigoIne(), tmpLinkedMap);
        		provincias_catastro.put(comunidad.getCodigoCatastro(), tmpLinkedMap);
        	}
        	provincias_sincomunidad.put(provincia.getCodigo(), provincia.getDescripcion());
        	tmpLinkedMap.put(provincia.getCodigo(), provincia.getDescripcion());
        }
        
        municipios = new LinkedHashMap<>();
        List<Municipio> municipiosList = daoMunicipio.getAll();
        for(Municipio municipio : municipiosList) {
        	// Groups municipalities the same way, keyed by their province code. A municipality
        	// code repeated within one province keeps the later description.
        	LinkedHashMap<String, String> tmpLinkedMap = municipios.get(municipio.getProvincia().getCodigo());
        	if(tmpLinkedMap == null) {
        		tmpLinkedMap = new LinkedHashMap<>();
        		municipios.put(municipio.getProvincia().getCodigo(), tmpLinkedMap);
        	}
        	tmpLinkedMap.put(municipio.getCodigo(), municipio.getDescripcion());
        }
    }

    
    public String getCodigoEspania() {
    	return COD_ESPANIA;
    }
    
    /**
     * Returns every line except those starting with "#" and those that are blank after trimming.
     * The input stream is closed after the last line.
     */
    private List<String> readStream(InputStream in) throws IOException {
        List<String> list = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
        for (;;) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            if (!line.startsWith("#") && !"".equals(line.trim())) {
                list.add(line);
            }
        }
        in.close();
        return list;
    }

    /**
     * Obtiene la lista de comunidades cargada
     *
     * @return Lista de comunidades
     */
    public LinkedHashMap<String, String> getComunidades() {
        return this.comunidades;
    }
    
    public LinkedHashMap<String, String> getComunidadesCatastro() {
    	return this.comunidades_catastro;
    }

    /**
     * Obtiene la lista de provincias cargada
     *
     * @return Lista de provincias
     */
    public LinkedHashMap<String, LinkedHashMap<String, String>> getProvincias() {
        return this.provincias;
    }

    /**
     * Obtiene la lista de municipios cargada
     *
     * @return Lista de municipios
     */
    public LinkedHashMap<String, LinkedHashMap<String, String>> getMunicipios() {
        return this.municipios;
    }

    /**
     * Obtiene las provincias de una determinada comunidad
     *
     * @param codigoComunidad Codigo de la comunidad a la que pertenecen las provincias buscadas
     * @return Lista de provincias de la comunidad indicada
     */
    public LinkedHashMap<String, String> getProvinciasByComunidad(String codigoComunidad) {
        // Returns null for an unknown community code.
        return this.provincias.get(codigoComunidad);
    }
    
    public LinkedHashMap<String, String> getProvinciasCatastroByComunidad(String codigoComunidad) {
        // Keyed by Catastro code, not INE code; the inner maps are the same ones
        // getProvinciasByComunidad returns.
        return this.provincias_catastro.get(codigoComunidad);
    }

    /**
     * Obtiene una provincia concreta
     *
     * @param codProvincia Codigo de la provincia a obtener
     * @return Descripcion de la provincia
     */
    public String getProvinciaByCodINE(String codProvincia) {
        // Finds a province by its code regardless of community; returns null when the code is
        // unknown.
        return this.provincias_sincomunidad.get(codProvincia);
    }

    /**
     * Obtiene los municipios de una determinada provincia
     *
     * @param codigoProvincia Codigo de la provincia a la que pertenecen los municipios buscados
     * @return Listas de municipios de la provincia indicada
     */
    public LinkedHashMap<String, String> getMuniciposByProvincia(String codigoProvincia) {
        // Returns null for a province with no municipalities or an unknown code.
        return this.municipios.get(codigoProvincia);
    }

    /**
     * Obtiene la lista de paises cargada
     *
     * @return Lista de paises
     */
    public LinkedHashMap<String, String> getPaises() {
        return this.paises;
    }
    
}
