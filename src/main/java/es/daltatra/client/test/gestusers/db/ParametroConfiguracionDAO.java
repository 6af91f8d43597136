/*
 * Stores ParametroConfiguracion entries by name, reads them all or by name, and deletes them.
 * setSessionFactory must run first. saveOrUpdate opens its own session and transaction from the
 * factory, while deleteObject and the reads use the HibernateTemplate built from it. saveOrUpdate
 * is an upsert keyed by nombre: saving a parameter whose name already exists changes the stored
 * row instead of adding a new one.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.ParametroConfiguracion;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ParametroConfiguracionDAO {
	
	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(ParametroConfiguracionDAO.class);

	public void saveOrUpdate (ParametroConfiguracion param) throws ScspException {
				
		Session session = sessionFactory.openSession();

		Transaction tx = session.beginTransaction();
		try {

			Criteria c = session.createCriteria(ParametroConfiguracion.class);

			// The name is matched exactly.
			c.add(Restrictions.eq("nombre", param.getNombre()));

			// uniqueResult gives null when no row has the name and throws when more than one does.
			// A throw leaves the transaction active, so the finally block rolls it back.
			ParametroConfiguracion current = (ParametroConfiguracion) c.uniqueResult();

			if (current == null) {
				session.save(param);

			} else {
				// Only descripcion and valor are copied onto the stored entity. In this branch
				// param itself is never attached to the session.
				current.setDescripcion(param.getDescripcion());
				current.setValor(param.getValor());
				session.update(current);
			}

			tx.commit();
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}	
	
	public void deleteObject(ParametroConfiguracion object) {
		hibernateTemplate.delete(object);
	}
	
	public List<ParametroConfiguracion> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ParametroConfiguracion.class);
		List<ParametroConfiguracion> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}
	
	public ParametroConfiguracion select(String param) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ParametroConfiguracion.class);
		d.add(Restrictions.eq("nombre", param));
		
		List<ParametroConfiguracion> lista = hibernateTemplate
				.findByCriteria(d);
		// No match gives null. With several matches, the first row returned is used.
		if(lista.size()==0)
			return null;
		else
			return lista.get(0);

	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
