/*
 * Reads and writes CertificadoAutorizacion rows through Hibernate: by certificate code, by user,
 * or all at once. setSessionFactory must run first. It builds the HibernateTemplate behind
 * saveOrUpdate, getByCod, getByUser and getAll, and it keeps the SessionFactory that both select
 * overloads use to open and close their own sessions. A lookup by code comes in two forms:
 * getByCod takes the first match or null, and select(String) asks for a unique result.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 
 * Clase DAO con operaciones SQL para la tabla CertificadoAutorizacion
 *
 */
public class CertificadoAutorizacionDAO{
	
	private HibernateTemplate hibernateTemplate;
	
	private SessionFactory sessionFactory;

	/**
	 * Both fields come from the same factory, so template calls and hand-opened sessions reach the
	 * same database.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.hibernateTemplate = new HibernateTemplate(sessionFactory);
		this.sessionFactory = sessionFactory;
	}
	
	public void saveOrUpdate(CertificadoAutorizacion object) {
		hibernateTemplate.saveOrUpdate(object);
	}
	
	public CertificadoAutorizacion getByCod(String cod) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(CertificadoAutorizacion.class);
		d.add(Restrictions.eq("codigoCertificado", cod));
		
		// The query starts at index 0 and takes at most 1 result, so only one entity is loaded
		// even when several share the code. An empty list gives null.
		List<CertificadoAutorizacion> listaCertificados = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaCertificados.isEmpty())
			return null;
		else {
			return listaCertificados.get(0);
		}
			
	}
	
	public List<CertificadoAutorizacion> getByUser(String idUser) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(CertificadoAutorizacion.class);
		d.add(Restrictions.eq("idUsuario", idUser));
		
		// Every certificate of the user is returned. An empty result gives null, not an empty list.
		List<CertificadoAutorizacion> listaCertificados = hibernateTemplate.findByCriteria(d);
		if (listaCertificados.isEmpty())
			return null;
		else {
			return listaCertificados;
		}
			
	}
	
	public List<CertificadoAutorizacion> getAll() throws ScspException {		
		return hibernateTemplate.loadAll(CertificadoAutorizacion.class);
	}
	
	private static final String hqlSelectCert = "from CertificadoAutorizacion where codigoCertificado = :certificado";
	
	@SuppressWarnings("unchecked")
	public List<CertificadoAutorizacion> select() {
		Session session = sessionFactory.openSession();
		try {
			Query query = session.createQuery("from CertificadoAutorizacion");
			List<CertificadoAutorizacion> list = query.list();
			return list;
		} finally {
			// Closing in finally releases the session even when the query throws, and the returned
			// entities are then detached from it.
			session.close();
		}
	}
	
	public CertificadoAutorizacion select(String codigoCertificado) {
		Session session = sessionFactory.openSession();
		try {
			Query query = session.createQuery(hqlSelectCert)
				.setString("certificado", codigoCertificado);
			// uniqueResult gives null when no row matches and throws when more than one does,
			// unlike getByCod, which takes the first.
			return (CertificadoAutorizacion) query.uniqueResult();
		} finally {
			session.close();
		}
	}
	
}
