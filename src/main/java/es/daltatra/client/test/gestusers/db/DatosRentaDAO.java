/*
 * Queries DatosRenta rows by year and priority or by year and casilla, lists the distinct years,
 * and saves single rows. setSessionFactory must run first. The three queries go through the
 * HibernateTemplate it builds, and saveOrUpdate opens its own session and transaction from the
 * same factory. The list queries return null instead of an empty list when nothing matches.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.DatosRenta;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 
 * Clase DAO con operaciones SQL para la tabla DatosRenta
 *
 */
public class DatosRentaDAO {
	
	private HibernateTemplate hibernateTemplate;

	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(DatosRentaDAO.class);		

	public void setSessionFactory(SessionFactory sessionFactory) {		
		log.info("Setting session factory.");
		this.sessionFactory = sessionFactory;
		this.hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
	
	public List<DatosRenta> selectByAnioPrioridad(Long anio, Short prioridad) {
		DetachedCriteria d = DetachedCriteria.forClass(DatosRenta.class);
		d.add(Restrictions.eq("anio", anio));
		d.add(Restrictions.eq("prioritario", prioridad));
		
		List<DatosRenta> listaDatosRenta = hibernateTemplate
				.findByCriteria(d);		
		
		if (listaDatosRenta.isEmpty()) {
			return null;
		} else {
			return listaDatosRenta;
		}
	}
	
	public DatosRenta selectByAnioCasilla(Long anio, Long casilla) {
		DetachedCriteria d = DetachedCriteria.forClass(DatosRenta.class);
		d.add(Restrictions.eq("anio", anio));
		d.add(Restrictions.eq("casilla", casilla));
		
		List<DatosRenta> listaDatosRenta = hibernateTemplate
				.findByCriteria(d);		
		
		if (listaDatosRenta.isEmpty()) {
			return null;
		} else {
			// Every matching row is loaded and the first one is returned. No ordering is set, so
			// the database decides which row comes first.
			return listaDatosRenta.get(0);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Long> selectAllYear() {
		// The projection keeps only anio, and distinct drops repeats in descending order. For
		// example, rows with anio 5, 7 and 7 give [7, 5].
		DetachedCriteria d = DetachedCriteria.forClass(DatosRenta.class).addOrder(Order.desc("anio"));
	    d.setResultTransformer(DetachedCriteria.DISTINCT_ROOT_ENTITY);
	    d.setProjection(Projections.distinct(Projections.projectionList()
	            .add(Projections.property("anio"))
	        ));
		
		List<Long> listaDatosRenta = hibernateTemplate
				.findByCriteria(d);		
		
		if (listaDatosRenta.isEmpty()) {
			return null;
		} else {
			return listaDatosRenta;
		}
	}
	
	public void saveOrUpdate(DatosRenta datosRenta) {
				
		Session s = sessionFactory.openSession();
		Transaction t = s.beginTransaction();
		try {
		
			t.begin();
		
			s.saveOrUpdate(datosRenta);                    
        
			// flush writes the pending insert or update before commit. If either step throws, the
			// finally block rolls back and then closes the session.
			s.flush();

			t.commit();
            
		} finally {
			if (t.isActive()) t.rollback();
			s.close();
		}
			
	}
	
}
