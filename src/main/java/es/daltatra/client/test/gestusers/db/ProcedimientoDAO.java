package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.common.exceptions.ScspException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Keeps each procedure, its certificate links and the user authorizations tied to them in step
 * with the procedure object passed in.
 */
public class ProcedimientoDAO {

	
	/**
	 * The inner join fetch loads each procedure's certificates so they can be read after the
	 * session closes. Procedures with no certificate are left out, and one with several may come
	 * back once per certificate.
	 */
	private static final String hqlSelect="from Procedimiento as procedimiento inner join fetch procedimiento.certificadosAsociados";	

	private HibernateTemplate hibernateTemplate;
	private SessionFactory sessionFactory;
	
	public void saveOrUpdate(Procedimiento proc) throws ScspException{

		Session session=sessionFactory.openSession();
		Transaction t=session.beginTransaction();
		try {
			t.begin();
		
			//actualizar datos procedimiento
			Query pq=session.createQuery("from Procedimiento where codProcedimiento = :codProc").setString("codProc", proc.getCodProcedimiento());
			// Looked up by code. A procedure not yet stored is created, and an existing one keeps its
			// identity while its code and name are overwritten.
			Procedimiento p=(Procedimiento)pq.uniqueResult();
			if (p==null){
				p=new Procedimiento();
			}
			p.setCodProcedimiento(proc.getCodProcedimiento());
			p.setNombreProcedimiento(proc.getNombreProcedimiento());
			session.saveOrUpdate(p);
		
			//calcular tool eliminar certificados en procedimiento_certificado que no esten en proc. 
			//como pude venir de un mapa sin orden, se efectuan varias pasadas para hacer mas legible el código.
			//PASADA 1

			//obtener lista de certificados en procedimiento_certificado para proc
			Query q=session.createQuery("from ProcedimientoCertificado where codProcedimiento = :codProd").setString("codProd", proc.getCodProcedimiento());
			// Loaded once, before any delete. Pass 3 compares against this snapshot.
			List<ProcedimientoCertificado> list=q.list();

			//comprobar si hay que borrar algun item de esa lista de proced-certif
			Map<String,String> removeItems=new HashMap<String, String>();
			Map<String,String>  addItems=new HashMap<String, String>();
			for (ProcedimientoCertificado pc:list){ //para cada item de lista de certif obtenida de procedimiento_certificado...
				boolean toDelete=true;
				for (CertificadoAutorizacion ca:proc.getCertificadosAsociados()){																
					if (ca.getCodigoCertificado().equals(pc.getCodigoCertificado())){
						toDelete=false;
						break;
					}
				}
				if (toDelete){
					//codigo_certificado no se encuentra en proc. Hay que eliminarlo de proced_certif, pero tambien de usuario_aut.				
					removeItems.put(pc.getCodigoCertificado(), pc.getCodigoCertificado());
				}
			}
		
				
			//PASADA 2
			//hay que eliminar "removeItems"
			// The map is keyed by certificate code, so a code found twice is deleted only once.
			for (String codCert:removeItems.keySet()){		

				//primero borramos en usuario_aut. La tabla hibernada no la tenemos mapeada. Habria q hacer un select. Es más practico un NativeSQL
				String str="delete from usuarios_autorizaciones where codigo_procedimiento = :p and codigo_certificado = :c";

				// User authorizations are deleted first, so none is left for a certificate the
				// procedure no longer links.
				Query qdel = session.createSQLQuery(str);
				qdel.setString("p", proc.getCodProcedimiento());
				qdel.setString("c", codCert);
				qdel.executeUpdate();
			
				//ahora borramos de proced_certif
				qdel = session.createQuery("delete ProcedimientoCertificado where codigoCertificado = :c and codProcedimiento = :p");
				qdel.setString("c", codCert);
				qdel.setString("p", proc.getCodProcedimiento());
				qdel.executeUpdate();
			}		
		
			//PASADA 3  faltan certificados por insertar en proced_certif?
			for (CertificadoAutorizacion ca:proc.getCertificadosAsociados()){
				//certificado en objeto procedimiento
				boolean toInsert=true;
				for (ProcedimientoCertificado pc:list){								
					if (pc.getCodigoCertificado().equals(ca.getCodigoCertificado())){
						//certificado ya estaba de antes
						toInsert=false;
						break;
					}										
				}
				// A code repeated in proc and absent from the stored list is saved once per
				// repetition.
				if (toInsert){
					ProcedimientoCertificado pc=new ProcedimientoCertificado();
					pc.setCodigoCertificado(ca.getCodigoCertificado());
					pc.setCodProcedimiento(proc.getCodProcedimiento());
					session.save(pc);
				}
			}

			// All three passes commit together in this one transaction.
			t.commit();
		} finally {
			if (t.isActive()) t.rollback();
			session.close();
		}
	}

	public void deleteObject(Procedimiento object){
		hibernateTemplate.delete(object);
	}

	public List<Procedimiento> getAll () throws ScspException{
		Session session=sessionFactory.openSession();
		try {
			Query query = session.createQuery(hqlSelect);
			List<Procedimiento> list = query.list();
			return list;
		} finally {
			session.close();
		}
	}
	
	public Procedimiento getByCodProcedimiento(String cod) throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Procedimiento.class);
		d.add(Restrictions.eq("codProcedimiento", cod));
		List<Procedimiento> listaProcs = hibernateTemplate.findByCriteria(d);
		// Returns the first match, or null when no procedure has that code.
		if (listaProcs.size()>0){
			return listaProcs.get(0);
		}

		return null;
		
	}
	

	public List<Procedimiento> select () throws ScspException {
		Session session=sessionFactory.openSession();
		try {
			Query query = session.createQuery("from Procedimiento");
			List<Procedimiento> list = query.list();
			return list;
		} finally {
			session.close();
		}
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate=new HibernateTemplate(sessionFactory);
		
	}
	
}
