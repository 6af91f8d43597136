/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the stored transmissions.
 */
package es.daltatra.common.dao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.Transmision;

public class TransmisionDao extends HibernateDaoSupport {

	/** Format of the from/to dates the history page sends. */
	public static final String DATE_FORMAT = "dd-MM-yyyy";

	/**
	 * The civil servant's transmissions, newest first, limited to the given requests (null: any)
	 * and to those whose id and holder's document contain the given text and whose date lies
	 * between from and to, both days included (empty: no limit).
	 */
	@SuppressWarnings("unchecked")
	public List<Transmision> selectByFuncionario(String nifFuncionario, int first, int max,
			List<PeticionRespuesta> peticiones, String idTransmision, String docTitular, String from, String to) {
		List<Object> params = new ArrayList<Object>();
		String where = where(nifFuncionario, peticiones, idTransmision, docTitular, from, to, params);
		return (List<Transmision>) find("from Transmision" + where + " order by fechaGeneracion desc, idTransmision",
				first, max, params.toArray());
	}

	public int countTransmisionesFuncionario(String nifFuncionario, List<PeticionRespuesta> peticiones,
			String idTransmision, String docTitular, String from, String to) {
		List<Object> params = new ArrayList<Object>();
		String where = where(nifFuncionario, peticiones, idTransmision, docTitular, from, to, params);
		return ((Number) findOne("select count(*) from Transmision" + where, params.toArray())).intValue();
	}

	@SuppressWarnings("unchecked")
	public List<Transmision> select(PeticionRespuesta peticion) {
		return (List<Transmision>) find("from Transmision where peticion.idPeticion = ?", peticion.getIdPeticion());
	}

	private String where(String nifFuncionario, List<PeticionRespuesta> peticiones, String idTransmision,
			String docTitular, String from, String to, List<Object> params) {
		StringBuilder hql = new StringBuilder(" where nifFuncionario = ?");
		params.add(nifFuncionario);
		if (peticiones != null) {
			hql.append(" and peticion.idPeticion in (''");
			for (PeticionRespuesta p : peticiones) {
				hql.append(", ?");
				params.add(p.getIdPeticion());
			}
			hql.append(")");
		}
		if (idTransmision != null && idTransmision.length() > 0) {
			hql.append(" and idTransmision like ?");
			params.add("%" + idTransmision + "%");
		}
		if (docTitular != null && docTitular.length() > 0) {
			hql.append(" and docTitular like ?");
			params.add("%" + docTitular + "%");
		}
		if (from != null && from.length() > 0) {
			hql.append(" and fechaGeneracion >= ?");
			params.add(day(from, 0));
		}
		if (to != null && to.length() > 0) {
			hql.append(" and fechaGeneracion < ?");
			params.add(day(to, 1));
		}
		return hql.toString();
	}

	private static java.util.Date day(String text, int plusDays) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			format.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(text));
			c.add(Calendar.DAY_OF_MONTH, plusDays);
			return c.getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Fecha no valida (" + DATE_FORMAT + "): " + text, e);
		}
	}
}
