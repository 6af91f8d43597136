/*
 * Stand-in for the outside SCSP library (no registry serves it): what its DAOs share, a session
 * factory and a read-only query.
 */
package es.daltatra.common.dao;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public abstract class HibernateDaoSupport {

	protected SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/** Runs an HQL query with positional parameters (?) and returns its rows. */
	protected List<?> find(String hql, Object... params) {
		return find(hql, -1, -1, params);
	}

	protected List<?> find(String hql, int first, int max, Object... params) {
		Session session = sessionFactory.openSession();
		try {
			Query query = session.createQuery(hql);
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i, params[i]);
			}
			if (first >= 0) {
				query.setFirstResult(first);
				query.setMaxResults(max);
			}
			return query.list();
		} finally {
			session.close();
		}
	}

	protected Object findOne(String hql, Object... params) {
		List<?> list = find(hql, params);
		return list.isEmpty() ? null : list.get(0);
	}
}
