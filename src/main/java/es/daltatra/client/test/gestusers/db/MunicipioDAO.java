/*
 * Saves Municipio rows and reads them, either all of them or one at a time by municipality code
 * within a province. setSessionFactory must be called first to set both the factory behind save
 * and the HibernateTemplate behind the reads. save runs in its own session and transaction, which
 * the finally block rolls back when commit is not reached.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 
 * Clase DAO con operaciones SQL para la tabla Municipio
 *
 */
public class MunicipioDAO{
	
	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(MunicipioDAO.class);		
	
	public void save(Municipio mun) {
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		try {
			session.saveOrUpdate(mun);
			tx.commit();
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
	
	public List<Municipio> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Municipio.class);
		List<Municipio> lista = hibernateTemplate
				.findByCriteria(d);
		return lista;
	}
	
	public Municipio getByCodigos(String codigoMunicipio, Provincia provincia) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Municipio.class);
		d.add(Restrictions.eq("codigo", codigoMunicipio));
		// The province is compared as an entity, so Hibernate matches on its identifier, and a
		// code is only looked up within the given province.
		d.add(Restrictions.eq("provincia", provincia));
		
		List<Municipio> listaSolicitud = hibernateTemplate
				.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty())
			return null;
		else{
			return listaSolicitud.get(0);
		}

	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
	

	
}
