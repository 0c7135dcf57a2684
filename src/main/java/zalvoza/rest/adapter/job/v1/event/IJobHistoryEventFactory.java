package zalvoza.rest.adapter.job.v1.event;

import br.pucrio.tecgraf.soma.job.JobFinishedEvent;
import br.pucrio.tecgraf.soma.job.JobScheduledEvent;

import zalvoza.logic.CommandInfo;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;

/**
 * Fábrica de Eventos de histórico de jobs.
 */
public interface IJobHistoryEventFactory {
  /**
   * Retorna um JobScheduledEvent
   */
  JobScheduledEvent buildScheduledEvent(ICommandInfo commandInfo,
                                        CommandInfo zalvozaCommandInfo);


  /**
   * Retorna um JobFinishedEvent.
   */
  JobFinishedEvent buildFinishedEvent(ICommandInfo commandInfo,
                                      CommandInfo zalvozaCommandInfo);
}
