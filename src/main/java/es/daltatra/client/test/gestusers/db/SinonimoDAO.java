/*
 * Saves, deletes and lists Sinonimo entities, and finds one by certificate and key. saveOrUpdate
 * manages its own session and transaction, while the other data methods use the HibernateTemplate
 * that setSessionFactory creates, so the setter must run first.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Sinonimo;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * DAO de Sinonimo.
 */
public class SinonimoDAO {

	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;

	/**
	 * The logger is registered under the Sinonimo entity class, not under this DAO.
	 */
	private static final Log log = LogFactory.getLog(Sinonimo.class);
	
	public void saveOrUpdate(Sinonimo sinonimo) throws ScspException{
		
		Session s=sessionFactory.openSession();
		Transaction t=s.beginTransaction();
		try {
			t.begin();

			s.saveOrUpdate(sinonimo);
			// Flushing pushes the pending insert or update to the database before commit, so a
			// failing statement throws here and the finally block rolls the transaction back.
			s.flush();
		
			t.commit();		
		} finally {
			if (t.isActive()) t.rollback();
			s.close();
		}
			
	}

	public void deleteObject(Sinonimo object){
		hibernateTemplate.delete(object);
	}

	public List<Sinonimo> getAll () throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Sinonimo.class);
		
		List<Sinonimo> listaProcs = hibernateTemplate.findByCriteria(d);
		return listaProcs;
	}

	
	public Sinonimo getByCertificado(CertificadoAutorizacion cert, String nombre) throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Sinonimo.class);
		d.add(Restrictions.eq("certificado", cert));
		d.add(Restrictions.eq("clave",nombre));
		
		// Both restrictions must hold: the certificado association and the clave. When several
		// rows match, the first in query order is returned, and an empty result gives null.
		List<Sinonimo> listaPost = hibernateTemplate.findByCriteria(d);
		if (listaPost.size()>0){
			return listaPost.get(0);
		}
		return null;
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate=new HibernateTemplate(sessionFactory);
	}
	
}
