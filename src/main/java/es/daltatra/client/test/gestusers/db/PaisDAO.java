/*
 * Saves Pais rows and reads them, either all of them sorted by descripcion or one at a time by
 * codigoINE or by codigoDGT. setSessionFactory must be called first to set the factory behind save
 * and the HibernateTemplate behind the reads. The two lookups fetch at most one row and return
 * null when none matches.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 
 * Clase DAO con operaciones SQL para la tabla Pais
 *
 */
public class PaisDAO{
	
	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(PaisDAO.class);		
	
	public void save(Pais pais) {
		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		try {
			session.saveOrUpdate(pais);
			tx.commit();
		} finally {
			// The transaction is rolled back only when commit was not reached. The session is
			// closed in every case.
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
	
	public List<Pais> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Pais.class);
		// Ascending order by descripcion returns the list sorted by that field rather than by
		// code.
		d.addOrder(Order.asc("descripcion"));
		List<Pais> lista = hibernateTemplate
				.findByCriteria(d);
		return lista;
	}
	
	public Pais selectByCodINE(String codigo) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Pais.class);
		d.add(Restrictions.eq("codigoINE", codigo));
		
		List<Pais> listaSolicitud = hibernateTemplate
				.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty())
			return null;
		else{
			return listaSolicitud.get(0);
		}

	}

	public Pais selectByCodDGP(String codigoDGT) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Pais.class);
		d.add(Restrictions.eq("codigoDGT", codigoDGT));
		
		// The query uses offset 0 and at most one result, so a second row with the same code is
		// never loaded.
		List<Pais> listaSolicitud = hibernateTemplate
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
