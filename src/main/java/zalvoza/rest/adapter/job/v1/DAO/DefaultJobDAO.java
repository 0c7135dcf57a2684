package zalvoza.rest.adapter.job.v1.DAO;

import ibase.rest.api.job.v2.adapter.JobDAO;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The in-memory store of jobs and job sessions
 *
 */
public class DefaultJobDAO implements JobDAO {

	/**
	 * Jobs by job id.
	 */
	protected final Map<String, Job> jobs = new ConcurrentHashMap<>();

	/**
	 * Job sessions by session name.
	 */
	private final Map<String, JobSession> jobSessions = new ConcurrentHashMap<>();

	@Override
	public Job findJobById(String jobId) {
		return jobs.get(jobId);
	}

	@Override
	public List<Job> findAllJobs() {
		// This returns a new list, so a caller that changes it does not change the store.
		return new ArrayList<>(jobs.values());
	}

	/**
	 * Search jobs of a project, or of every project when it is null
	 * @param projectId the Base64 project id
	 * @param modifiedAfter epoch milliseconds, or null for every job
	 * @return the jobs found
	 */
	@Override
	public List<Job> findJobs(String projectId, Long modifiedAfter) {
		// Same comparison as getLastJobs: the last modified time is a local time of the system zone.
		LocalDateTime after = modifiedAfter == null ? null
				: LocalDateTime.ofInstant(Instant.ofEpochMilli(modifiedAfter), ZoneId.systemDefault());
		// isAfter is strict, so a job changed at exactly modifiedAfter is left out. The last
		// modified time is parsed only when modifiedAfter is given.
		return jobs.values().stream()
				.filter(job -> projectId == null || projectId.equals(job.getProjectId()))
				.filter(job -> after == null || LocalDateTime.parse(job.getLastModifiedTime()).isAfter(after))
				.collect(Collectors.toList());
	}

	@Override
	public List<Job> findJobsBySession(String sessionId) {
		return jobs.values().stream()
				.filter(job -> sessionId != null && sessionId.equals(job.getSessionId()))
				.collect(Collectors.toList());
	}

	@Override
	public boolean insertJob(Job job) {
		// Insert and update both put by job id. Inserting an existing id replaces that job,
		// updating an unknown id adds it, and both always return true.
		jobs.put(job.getJobId(), job);
		return true;
	}

	@Override
	public boolean updateJob(Job job) {
		jobs.put(job.getJobId(), job);
		return true;
	}

	@Override
	public boolean containsJobSession(String sessionId) {
		// A null name is never stored, so createJobSession(null) goes on to a generated name.
		return sessionId != null && jobSessions.containsKey(sessionId);
	}

	@Override
	public void insertJobSession(JobSession jobSession) {
		// This puts by name, so a session whose name is already stored replaces the old one.
		jobSessions.put(jobSession.getSessionName(), jobSession);
	}

	@Override
	public JobSession findJobSessionById(String sessionId) {
		return jobSessions.get(sessionId);
	}

	@Override
	public List<JobSession> findAllJobSessions() {
		return new ArrayList<>(jobSessions.values());
	}

}
