/*
 * Saves, deletes and lists Postprocesador entities, either all of them or those linked to one
 * CertificadoAutorizacion. setSessionFactory must be called first. It sets the factory that
 * saveOrUpdate uses for its own session and transaction, and it builds the HibernateTemplate the
 * other methods use. The list methods return the query result as it comes, an empty list included,
 * never null.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Postprocesador;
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

public class PostprocesadorDAO {

	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(Postprocesador.class);

	public void saveOrUpdate(Postprocesador postprocesador) throws ScspException {		
		Session s = sessionFactory.openSession();
		Transaction t = s.beginTransaction();
		try {
		
			t.begin();
		
			s.saveOrUpdate(postprocesador);                    
        
			// flush pushes the insert or update to the database before commit. If either throws,
			// the finally block finds an active transaction and rolls it back.
			s.flush();

			t.commit();
            
		} finally {
			if (t.isActive()) t.rollback();
			s.close();
		}
	}	
	
	public void deleteObject(Postprocesador object) {
		hibernateTemplate.delete(object);
	}
	
	public List<Postprocesador> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Postprocesador.class);
		List<Postprocesador> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}
	
	public List<Postprocesador> getByCertificado(CertificadoAutorizacion cert) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Postprocesador.class);
		// The certificate is compared as an entity, so the match is on its identifier.
		d.add(Restrictions.eq("certificado", cert));
		List<Postprocesador> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
