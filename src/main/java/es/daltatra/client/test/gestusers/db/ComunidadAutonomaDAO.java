/*
 * Stores and looks up ComunidadAutonoma rows with Hibernate. setSessionFactory must be called
 * first. It keeps the factory that save uses to open its own session and transaction, and it
 * builds the HibernateTemplate behind getAll and the two lookups. The lookups differ only in
 * matching codigoIne or codigoCatastro, and each returns the first match or null.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.ComunidadAutonoma;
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
 * Clase DAO con operaciones SQL para la tabla ComunidadAutonoma 
 *
 */
public class ComunidadAutonomaDAO{
	
	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(ComunidadAutonoma.class);		
	
	public void save(ComunidadAutonoma comunidad) {
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		try {
			// saveOrUpdate inserts when the entity is new to Hibernate and updates it otherwise.
			session.saveOrUpdate(comunidad);
			tx.commit();
		} finally {
			// If saveOrUpdate or commit threw, the transaction is still active and is rolled back
			// here before the session closes. After a successful commit it is not active, so
			// nothing is rolled back.
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
	
	public List<ComunidadAutonoma> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ComunidadAutonoma.class);
		List<ComunidadAutonoma> lista = hibernateTemplate
				.findByCriteria(d);
		return lista;
	}
	
	public ComunidadAutonoma select(String codigo) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ComunidadAutonoma.class);
		d.add(Restrictions.eq("codigoIne", codigo));
		
		List<ComunidadAutonoma> listaSolicitud = hibernateTemplate
				.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty())
			return null;
		else{
			return listaSolicitud.get(0);
		}

	}
	
	public ComunidadAutonoma selectByCodCatastro(String codigo) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ComunidadAutonoma.class);
		d.add(Restrictions.eq("codigoCatastro", codigo));
		
		List<ComunidadAutonoma> listaSolicitud = hibernateTemplate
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
