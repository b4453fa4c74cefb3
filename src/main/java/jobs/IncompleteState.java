package jobs;

/** The state of a job that has not finished yet. */
public interface IncompleteState {
}
