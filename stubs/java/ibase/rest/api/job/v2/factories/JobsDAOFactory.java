// Stand-in of the jobs REST service (not available): gives the adapter its JobDAO.
package ibase.rest.api.job.v2.factories;

import ibase.rest.api.job.v2.adapter.JobDAO;

public interface JobsDAOFactory {

  JobDAO getJobDAO();
}
