// Stand-in of the jobs REST service (not available): told of each change of a job.
package ibase.rest.api.job.v2.adapter;

import ibase.rest.model.job.v2.Job;

public interface JobMonitorListener {

  void jobChanged(Job job);
}
