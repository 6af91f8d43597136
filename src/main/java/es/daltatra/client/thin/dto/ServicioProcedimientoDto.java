/*
 * Pairs one Servicio with the list of ProcedimientoAsociadoDto entries linked to it. The list
 * reference is stored and returned as given, so changes made through either side are visible to
 * both.
 */
package es.daltatra.client.thin.dto;

import es.daltatra.common.domain.Servicio;

import java.util.List;

public class ServicioProcedimientoDto {
    
    private Servicio servicio;
    private List<ProcedimientoAsociadoDto> procedimientos;

    public Servicio getServicio() {
        return servicio;
    }

    public void setServicio(Servicio servicio) {
        this.servicio = servicio;
    }

    public List<ProcedimientoAsociadoDto> getProcedimientos() {
        return procedimientos;
    }

    public void setProcedimientos(List<ProcedimientoAsociadoDto> procedimientos) {
        this.procedimientos = procedimientos;
    }
}
