// Stand-in of the jobs REST service (not available): where the adapter keeps jobs and sessions.
package ibase.rest.api.job.v2.adapter;

import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;

import java.util.List;

public interface JobDAO {

  Job findJobById(String jobId);

  List<Job> findAllJobs();

  List<Job> findJobs(String projectId, Long modifiedAfter);

  List<Job> findJobsBySession(String sessionId);

  boolean insertJob(Job job);

  boolean updateJob(Job job);

  boolean containsJobSession(String sessionId);

  void insertJobSession(JobSession jobSession);

  JobSession findJobSessionById(String sessionId);

  List<JobSession> findAllJobSessions();
}
