/*
 * Serves Job records from an in-memory job map held by the superclass, filling it from the command
 * persistence service the first time each project is seen. findJobs, insertJob and updateJob all
 * call loadCommandInfos, which converts each stored CommandInfo through JobUtils.createJob and
 * adds it only if no job with that id is held yet. The projectLoadedToCache map records which
 * projects were loaded, so later calls for the same project skip the service.
 */
package zalvoza.rest.adapter.job.v1.DAO;

import zalvoza.logic.CommandInfo;
import zalvoza.rest.adapter.job.v1.JobUtils;
import zalvoza.server.Server;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import ibase.common.v2.ServiceUtil;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class responsable to CRUD the Job from CommandPersistService of ZalvoZa
 *
 */
public class CommandPersistJobDAO extends DefaultJobDAO{
	
	/**
	 * Keyed by the base64 project id as callers pass it. A key is added only after a whole load
	 * succeeds, so a project whose load threw is tried again on the next call. The value is always
	 * true; only the key's presence is checked.
	 */
	private final ConcurrentHashMap<String, Boolean> projectLoadedToCache = new ConcurrentHashMap<>(); 
	
	/**
	 * Search jobs of a project
	 * @param projectId
	 * @param modifiedAfter
	 * @return the jobs found
	 */
	@Override
	public List<Job> findJobs(String projectId, Long modifiedAfter){
		// Loading first puts the project's persisted commands into the job map before the
		// superclass searches it.
		loadCommandInfos(projectId); 
		return super.findJobs(projectId, modifiedAfter);
	}
	
	/**
	 * Verify if to add a job
	 * @param job
	 */
	private void verifyAndInsert(Job job) {
		// The first writer wins: a job already held under the same id is kept and the new one is
		// dropped, so commands loaded later never replace jobs added earlier.
		if (super.jobs.containsKey(job.getJobId())) {
			return;
		} else {
			super.jobs.put(job.getJobId(), job);
		}
	}

	/**
	 * Insert a job 
	 * @param job
	 */
	@Override
	public boolean insertJob(Job job){
        try{
		    if(job == null)
		    	return false;
		    // Inserting before loading lets this job keep its place if the persistence service
		    // returns a command with the same id.
		    verifyAndInsert(job);
		    loadCommandInfos(job.getProjectId());
		    return true;
        }
        catch(Exception e){
            Server.logSevereMessage("Erro ao inserir um Jobs", e);
            return false;
        }
	}

	/**
	 * Update a job 
	 * @param job
	 */
	@Override
	public boolean updateJob(Job job){
		try{
			if(job == null)
			return false;
			// Loading before the put makes the caller's job overwrite any loaded job with the same
			// id. A null project id is ignored by loadCommandInfos.
			loadCommandInfos(job.getProjectId());
			super.jobs.put(job.getJobId(), job);
			return true;
		}
		catch(Exception e){
			Server.logSevereMessage("Erro ao atualizar um Jobs", e);
				return false;
		}
	}

	/**
	 * Load commands by a project ID in ZalvoZa
	 * @param base64ProjectId
	 */
	private void loadCommandInfos(String base64ProjectId) {
		if (base64ProjectId == null) {
			return;
		}
		
		// The service is queried with the decoded id, while the cache key stays in the encoded
		// form.
		String projectId = ServiceUtil.decodeFromBase64(base64ProjectId);	
		
		try {
			if (projectLoadedToCache.containsKey(base64ProjectId)) {
				return;
			}
			Set<CommandInfo> ret= CommandPersistenceService.getInstance().getCommandInfos(projectId);
			Server.logFineMessage(MessageFormat.format("Retrieved {0} jobs for project {1}", ret.size(), projectId));
			for (CommandInfo c : ret) {
				// createJob returns null when a conversion fails, so a bad command is skipped
				// instead of ending the load.
				Job j = JobUtils.createJob(c, c.getStatus());				
				if (j != null) {					
					verifyAndInsert(j);
				}
			}
			projectLoadedToCache.put(base64ProjectId, true);
			Server.logFineMessage(MessageFormat.format("Currently there are {0} jobs loaded", this.jobs.size()));			
		}catch(Exception e){
			// The failure is logged and swallowed, which leaves the project unmarked. Jobs
			// inserted before the failure stay in the map.
			Server.logSevereMessage("Erro ao ler os comandos de um Jobs", e);			
		}
	}



	@Override
	public List<Job> findJobsBySession(String sessionId) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean containsJobSession(String sessionId) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public List<JobSession> findAllJobSessions() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public JobSession findJobSessionById(String sessionId) {
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public void insertJobSession(JobSession jobSession) {
		throw new RuntimeException("Not implemented");
	}




}
