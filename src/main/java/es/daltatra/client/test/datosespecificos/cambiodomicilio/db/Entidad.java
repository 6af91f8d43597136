/*
 * Hibernate-mapped row of the ENTIDADES table, with one value per field and a set of Solicitud
 * objects. EntidadDAO loads it by scodentidad or ncodentidad and writes it with saveOrUpdate. Its
 * equality is object identity.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.db;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Table;

@Entity
@Table(name = "ENTIDADES")
public class Entidad implements Serializable {

	 
    /**
     * Key read by EntidadDAO.getById and getByCodigoNumerico. Its mapping sits on the getter
     * below, and because the field is public it can also be written without the setter.
     */
    public long ncodentidad;

    /**
     * Text code that EntidadDAO.getByCodigo matches with an equality test.
     */
    public String scodentidad;


    public String sentidad;


    public String sdesentidad;


    public long ncodestado;


    public String simgpath;


    public String scondiciones;


    public String scartaserviciopath;



    /**
     * Holds whatever set the setter was given, and stays null until a set is assigned.
     */
    public Set<Solicitud> solicitudes;

    public String getSimgpath() {
        return simgpath;
    }

    public void setSimgpath(String simgpath) {
        this.simgpath = simgpath;
    }

    public Set<Solicitud> getSolicitudes() {
        return solicitudes;
    }

    /**
     * Takes a raw Set, so the compiler does not check that the elements are Solicitud.
     */
    public void setSolicitudes(Set solicitudes) {
        this.solicitudes = solicitudes;
    }

    public Entidad() {
    }

    @GeneratedValue
    @Column(name = "NCODENTIDAD")
    public long getNcodentidad() {
        return ncodentidad;
    }

    public void setNcodentidad(long ncodentidad) {
        this.ncodentidad = ncodentidad;
    }

    public String getScodentidad() {
        return scodentidad;
    }

    public void setScodentidad(String scodentidad) {
        this.scodentidad = scodentidad;
    }

    public String getSentidad() {
        return sentidad;
    }

    public void setSentidad(String sentidad) {
        this.sentidad = sentidad;
    }

    public String getSdesentidad() {
        return sdesentidad;
    }

    public void setSdesentidad(String sdesentidad) {
        this.sdesentidad = sdesentidad;
    }

    public long getNcodestado() {
        return ncodestado;
    }

    public void setNcodestado(long ncodestado) {
        this.ncodestado = ncodestado;
    }

    public String getScondiciones() {
        return scondiciones;
    }

    public void setScondiciones(String scondiciones) {
        this.scondiciones = scondiciones;
    }

    public String getScartaserviciopath() {
        return scartaserviciopath;
    }

    public void setScartaserviciopath(String scartaserviciopath) {
        this.scartaserviciopath = scartaserviciopath;
    }

    /**
     * Both methods keep Object identity, so two instances loaded for the same row are neither
     * equal nor collapsed in a Set.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }

}
