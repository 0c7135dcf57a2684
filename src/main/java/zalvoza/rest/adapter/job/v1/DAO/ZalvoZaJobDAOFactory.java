package zalvoza.rest.adapter.job.v1.DAO;

import ibase.rest.api.job.v2.adapter.JobDAO;
import ibase.rest.api.job.v2.factories.JobsDAOFactory;

import java.util.Properties;

/**
 * The factory for JobDAO
 *
 */
public class ZalvoZaJobDAOFactory implements JobsDAOFactory{

	private static JobDAO jobDAO = null;

	@Override
	public JobDAO getJobDAO() {
		// Created on first call and then reused; the static field shares it across every factory
		// instance, and the class lock keeps two first calls from making two.
		synchronized (ZalvoZaJobDAOFactory.class) {
			if(jobDAO == null )
				jobDAO = new DefaultJobDAO();
			return jobDAO;
		}
	}

	/**
	 * Does nothing.
	 */
	public void setProperties(Properties properties) {

	}

}
