/*
 * Stores, finds and removes Usuario rows, and clears the native usuarios_autorizaciones rows tied
 * to a user or a procedure. Each public data method opens its own session from the injected
 * SessionFactory and closes it in finally. Writes run in a transaction that is rolled back in
 * finally if commit was not reached. NIFs go through getNIFFormatoCorrecto before saving and
 * before NIF lookups, so a numeric NIF is stored and searched zero-padded to nine characters.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class UsuarioDAO {

	private static final Log log = LogFactory.getLog(UsuarioDAO.class);
	/**
	 * Target length for zero-padding numeric NIFs. A NIF that is already this long or longer is
	 * left unchanged.
	 */
	private static int LENGTH_NIF = 9;
	/**
	 * Only users without a fechaBaja count as active. getAll uses this filter, but getByNif does
	 * not.
	 */
	private static final String hqlSelect="from Usuario where fechaBaja is null";	
	private static final String hqlSelectNif="from Usuario where nif = :nif";	
	/**
	 * Counts active users only, so existUser answers false for a NIF whose user has a fechaBaja.
	 */
	private static final String hqlSelectCount="select count(*) from Usuario where nif = :nif and fechaBaja is null";
	private SessionFactory sessionFactory;

	public UsuarioDAO() {
		log.info("UsuarioDAO instance created.");
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		log.info("Setting session factory.");
		this.sessionFactory = sessionFactory;
	}

	public void saveOrUpdate (Usuario object) throws ScspException{
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			tx.begin();
			// Normalizing the NIF first means the stored value matches what existUser and getByNif
			// search for.
			object.setNif(getNIFFormatoCorrecto(object.getNif()));
			session.saveOrUpdate(object);
			session.flush();
			tx.commit();
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}

	public void saveOrUpdateAndDelUsuAut (Usuario object){
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			tx.begin();
			object.setNif(getNIFFormatoCorrecto(object.getNif()));
			session.saveOrUpdate(object);
			// Flushing before the native delete sends the user insert or update first, so both
			// statements run in order inside one transaction and commit or roll back together.
			session.flush();
	
			//autorizaciones del usuario, que se hubieran establecido de antes
			String str="delete from usuarios_autorizaciones where id_usuario = :nif";
			Query qdel = session.createSQLQuery(str);
			qdel.setString("nif", object.getNif());
			qdel.executeUpdate();

			tx.commit();
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
	
	
	
	
	
	private String getNIFFormatoCorrecto(String nif){
		// The first character decides the outcome. A digit triggers left-padding with zeros, and
		// anything else makes parseInt throw, so the NIF comes back unchanged. An empty string
		// fails here, outside the try, and null throws NullPointerException. Example: "1234567Z"
		// (8 chars) becomes "01234567Z", and "X1234567L" is returned as is.
		String c=nif.substring(0, 1);
		try {
			Integer.parseInt(c); //es numérico
			String nifTemp = nif;
			//nos rellenamos a 0 por la izquierda, para que tenga el formato de esta base de datos.
			while (nifTemp.length()<LENGTH_NIF){
				nifTemp = "0"+nifTemp;
			}
			nif=nifTemp;			
		} catch (Exception e) {
			//no es numerico (empieza por una letra el nif
			return nif;
		}
		return nif;
		
		
	}

	public void deleteObject(Usuario object){
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			session.delete(object);
			tx.commit();
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
	
	public boolean existUser(String nif){
		Session session=sessionFactory.openSession();
		try {
			Query query = session.createQuery(hqlSelectCount).setString("nif", getNIFFormatoCorrecto(nif));
			// The count query returns a Long, and any non-zero count means at least one active
			// user has that NIF.
			return !((Long) query.uniqueResult()).equals(0L);
		} finally {
			session.close();
		}
	}
	
	public Usuario getByNif(String nif) throws ScspException{
		Session session=sessionFactory.openSession();
		try {
			Query query = session.createQuery(hqlSelectNif).setString("nif", getNIFFormatoCorrecto(nif));
			// Not limited to active users. uniqueResult gives null when no user matches and throws
			// if the NIF appears on more than one row.
			return (Usuario) query.uniqueResult();
		} finally {
			session.close();
		}
	}
	
	
	
	public List<Usuario> getAll () throws ScspException{
		Session session=sessionFactory.openSession();
		try {
			Query query = session.createQuery(hqlSelect);
			List<Usuario> list = query.list();
			return list;
		} finally {
			session.close();
		}
	}
	
	//existe un procedimiento asociado a algun usuario?
	public boolean existeProcAsociado(String codProcedimiento){
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			tx.begin();
		
			//La tabla usuarios_autorizaciones no esta mapeada; se consulta con SQL nativo.
			Query qsel= null;
			boolean isAnyUserAsociated = false;// El procedimiento esta asociado a algun usuario?
			String str="select * from usuarios_autorizaciones where codigo_procedimiento = :cod";
			qsel=session.createSQLQuery(str).setString("cod", codProcedimiento);
			if (qsel!=null){
				// Any returned row means the procedure is still linked to some user.
				List<Usuario> list= qsel.list();
				if(list!=null && list.size()>0){
					isAnyUserAsociated=true;
				}
			}
			tx.commit();		
			return isAnyUserAsociated;		
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}

	//borrar de usuarios_aut, los procedimientos tras ser borrados.
	public void deleteProcAsociados(String codProcedimiento) {
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			tx.begin();
		
			//La tabla usuarios_autorizaciones no esta mapeada; se borra con SQL nativo.
			// Removes every user authorization for the procedure, whatever the certificate.
			String str="delete from usuarios_autorizaciones where codigo_procedimiento = :cod";
			Query qdel=session.createSQLQuery(str).setString("cod", codProcedimiento);
			qdel.executeUpdate();
			tx.commit();		
		} finally {
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}
}
