// Stand-in of the jobs REST service (not available): the adapter it loads to reach a server's jobs.
package ibase.rest.api.job.v2.adapter;

import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;
import ibase.rest.model.job.v2.JobTemplate;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface JobsServiceAdapter {

  void setLocale(Locale locale);

  JobSession createJobSession(String sessionName);

  JobSession getJobSession(String name);

  List<JobSession> getAllJobSessions();

  String runJob(String jobSessionId, JobTemplate jobTemplate);

  Job getJob(String jobId);

  List<Job> getJobs(String queryString);

  Collection<Job> getLastJobs(Long modifiedAfter, String projectId, String jobId);

  String getLogDir(String jobId) throws IOException;

  void cancelJobs(List<String> jobIds);

  Map<String, Object> getJobParameters(String jobId, boolean jsonFormat, boolean valuesOnly);

  StringBuffer getLogFile(String jobId, String fileName);

  void addJobMonitorListener(JobMonitorListener listener);

  void removeJobMonitorListener(JobMonitorListener listener);

  ByteBuffer getFlowRaw(String jobId);
}
