/*
 * HK2 factory that hands the same ZalvoZaJobsServiceAdapter, created when the class loads, to
 * every provide call. dispose does nothing, so that shared adapter is never released.
 */
package zalvoza.rest.adapter.job.v1;

import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;

import org.glassfish.hk2.api.Factory;

/**
 * Factory for JobsServiceAdapter class
 *
 */
public class JobsServiceAdapterFactory implements Factory<JobsServiceAdapter> {

	private static JobsServiceAdapter service = new ZalvoZaJobsServiceAdapter();

	@Override
	public void dispose(JobsServiceAdapter service) {
	}

	@Override
	public JobsServiceAdapter provide() {
		return service;
	}
}
