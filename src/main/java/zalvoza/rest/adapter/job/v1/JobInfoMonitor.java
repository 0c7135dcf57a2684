package zalvoza.rest.adapter.job.v1;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.server.services.commandpersistenceservice.CommandStatusListener;

import ibase.rest.api.job.v2.adapter.JobDAO;
import ibase.rest.api.job.v2.adapter.JobMonitorListener;
import ibase.rest.model.job.v2.Job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acompanha as mudanças de estado dos comandos do servidor e mantém os jobs
 * correspondentes atualizados no DAO, avisando os ouvintes do serviço REST.
 */
public class JobInfoMonitor implements CommandStatusListener {

  private final JobDAO jobDAO;
  /**
   * Copy-on-write lets listeners be added or removed while statusChanged is looping. The loop sees
   * the list as it was when the loop began.
   */
  private final List<JobMonitorListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Construtor.
   *
   * @param jobDAO onde os jobs são guardados.
   */
  public JobInfoMonitor(JobDAO jobDAO) {
    this.jobDAO = jobDAO;
  }

  @Override
  public void statusChanged(CommandInfo command, CommandStatus status) {
    // The job id is the command id.
    Job job = jobDAO.findJobById(command.getId());
    if (job == null) {
      job = JobUtils.createJob(command, status);
      // A command that cannot be converted gives no job, and nobody is told.
      if (job == null) {
        return;
      }
      jobDAO.insertJob(job);
    } else {
      jobDAO.updateJob(JobUtils.updateJob(job, command, status));
    }
    // Listeners are told only after the DAO holds the new state, so reading the job back gives
    // what they heard.
    for (JobMonitorListener listener : listeners) {
      listener.jobChanged(job);
    }
  }

  public void addJobMonitorListener(JobMonitorListener listener) {
    listeners.add(listener);
  }

  public void removeJobMonitorListener(JobMonitorListener listener) {
    listeners.remove(listener);
  }
}
