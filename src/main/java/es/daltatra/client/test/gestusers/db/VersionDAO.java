/*
 * Saves, deletes and lists Version entities, and picks the current one. saveOrUpdate runs in its
 * own session and transaction. The reads and the delete use the HibernateTemplate built by
 * setSessionFactory, which must therefore be called first.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.Version;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * DAO de Version.
 */
public class VersionDAO {

	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;

	private static final Log log = LogFactory.getLog(VersionDAO.class);
	
	public void saveOrUpdate(Version ver) throws ScspException{
		Session s=sessionFactory.openSession();
		Transaction t=s.beginTransaction();
		try {
			t.begin();

			s.saveOrUpdate(ver);
			// Flushing before commit makes a failing insert or update throw here, so the finally
			// block rolls it back.
			s.flush();
		
			t.commit();		
		} finally {
			if (t.isActive()) t.rollback();
			s.close();
		}
	}

	public void deleteObject(Version object){
		hibernateTemplate.delete(object);
	}

	public List<Version> getAll () throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Version.class);
		
		List<Version> listaProcs = hibernateTemplate.findByCriteria(d);
		return listaProcs;
	}

	public Version selectVersionActual() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Version.class);
		// Sorting by version in descending order puts the highest value first. With versions 1, 2
		// and 3 stored, get(0) returns the 3. All rows are still loaded, not only the top one.
		d.addOrder(Order.desc("version"));
		List<Version> listaProcs = hibernateTemplate.findByCriteria(d);
		if (listaProcs==null)return null;
		
		// An empty table returns null rather than failing on get(0).
		if (listaProcs.isEmpty())return null;
		return listaProcs.get(0);		
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate=new HibernateTemplate(sessionFactory);
	}
	
	
}
