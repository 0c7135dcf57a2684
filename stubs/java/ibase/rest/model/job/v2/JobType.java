// Stand-in of the jobs REST service (not available): what a job runs.
package ibase.rest.model.job.v2;

public enum JobType {
  ALGORITHM, FLOW
}
