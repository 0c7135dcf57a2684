// Stand-in of the jobs REST service (not available): the states of a job, SCHEDULED first.
package ibase.rest.model.job.v2;

public enum StatusType {
  SCHEDULED, QUEUED, INIT, UPLOADING, EXECUTING, DOWNLOADING, FINISHED, UNKNOWN
}
