/*
 * Persists Rol entities and looks them up. getAll fetches every Rol through a HibernateTemplate
 * built in setSessionFactory, and select fetches one by name through a session it opens and closes
 * itself.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.Rol;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * DAO de Rol.
 */
public class RolDAO {

	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;

	private static final Log log = LogFactory.getLog(RolDAO.class);
		
	public void save (Rol rol){
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			session.saveOrUpdate(rol);
			tx.commit();
		} finally {
			// The transaction is still active only if saveOrUpdate or commit failed, and the
			// rollback discards the write before the exception leaves the method.
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}

	public List<Rol>  getAll() throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Rol.class);
		List<Rol> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate=new HibernateTemplate(sessionFactory);
	}

	
	public Rol select(String nombreRol) {
		Session session=sessionFactory.openSession();
		try {
			Criteria c = session.createCriteria(Rol.class); 
			// The name is used as a LIKE pattern with no added wildcards, so it matches exactly
			// unless the caller includes % or _. uniqueResult returns null when nothing matches
			// and throws when several rows match.
			c.add(Restrictions.like("nombre", nombreRol));
			return (Rol) c.uniqueResult();
		} finally {
			session.close();
		}
	}
	
	
	
}
