/*
 * Manages ProcedimientoCertificado links between a procedure code and a certificate code. It saves
 * and deletes links, lists all of them, lists them by either code, and finds a single pair. Every
 * method goes through the HibernateTemplate that setSessionFactory builds, so that setter must be
 * called first. isAsociados turns the pair lookup into a yes or no answer.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ProcedimientoCertificadoDAO {

	private HibernateTemplate hibernateTemplate;
	
	SessionFactory sessionFactory;
	
	private static final Log log = LogFactory.getLog(ProcedimientoCertificado.class);

	public void saveOrUpdate(ProcedimientoCertificado proc) throws ScspException {		
		hibernateTemplate.saveOrUpdate(proc);		
	}	
	
	public void deleteObject(ProcedimientoCertificado object) {
		hibernateTemplate.delete(object);
	}
	
	public List<ProcedimientoCertificado> getByCodProcedimiento(String codProc) {
		DetachedCriteria d = DetachedCriteria.forClass(ProcedimientoCertificado.class);
		d.add(Restrictions.eq("codProcedimiento", codProc));
		List<ProcedimientoCertificado> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}

	public List<ProcedimientoCertificado> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ProcedimientoCertificado.class);
		List<ProcedimientoCertificado> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}

	public ProcedimientoCertificado getByCodigos(String codProc,
			String codCert) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(ProcedimientoCertificado.class);
		d.add(Restrictions.eq("codProcedimiento", codProc));
		d.add(Restrictions.eq("codigoCertificado", codCert));
		List<ProcedimientoCertificado> listaProcs = hibernateTemplate
				.findByCriteria(d);
		// Several rows for the same pair are tolerated, and the first one returned is used. No
		// match gives null.
		if (listaProcs.size() > 0)
			return listaProcs.get(0);
		else
			return null;
	}
	
	public List<ProcedimientoCertificado> getProcedimientosAsociados(String codCert) {
		DetachedCriteria d = DetachedCriteria.forClass(ProcedimientoCertificado.class);
		d.add(Restrictions.eq("codigoCertificado", codCert));
		List<ProcedimientoCertificado> listaProcs = hibernateTemplate
				.findByCriteria(d);
		return listaProcs;
	}

	/**
	 * The arguments come as certificate code then procedure code, the reverse of getByCodigos, so
	 * they are swapped when passed on. For example, isAsociados("C", "P") looks up procedure "P"
	 * with certificate "C".
	 */
	public boolean isAsociados(String codeCertificado,
			String codProc) throws ScspException {
		return (getByCodigos(codProc, codeCertificado) != null);
	}


	/**
	 * Builds the template that every method in this class uses. Calling any of them before this
	 * setter fails with a NullPointerException.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
