/*
 * Saves, deletes and lists Preprocesador entities, either all of them or only those tied to a
 * given CertificadoAutorizacion. saveOrUpdate opens its own session and transaction from the
 * factory passed to setSessionFactory. deleteObject and both list queries go through the
 * HibernateTemplate that wraps the same factory, so it must be set before any call. Both list
 * queries return an empty list, not null, when nothing matches.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Preprocesador;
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

public class PreprocesadorDAO {

	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(Preprocesador.class);

	public void saveOrUpdate(Preprocesador preprocesador) throws ScspException {	
		
		Session s = sessionFactory.openSession();
		Transaction t = s.beginTransaction();
		try {
		
			t.begin();
		
			s.saveOrUpdate(preprocesador);                    
        
			s.flush();

			t.commit();
            
		} finally {
			// This block runs after commit or after a failure in saveOrUpdate, flush or commit.
			// Only a failure leaves the transaction active, and then it is rolled back.
			if (t.isActive()) t.rollback();
			s.close();
		}
	}	
	
	public void deleteObject(Preprocesador object) {
		hibernateTemplate.delete(object);
	}
	
	public List<Preprocesador> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Preprocesador.class);
		List<Preprocesador> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}
	
	public List<Preprocesador> getByCertificado(CertificadoAutorizacion cert) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Preprocesador.class);
		// Matches the certificado association by the given certificate's identifier.
		d.add(Restrictions.eq("certificado", cert));
		List<Preprocesador> listaPost = hibernateTemplate
				.findByCriteria(d);
		return listaPost;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
