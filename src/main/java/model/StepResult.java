package model;

/** The value a step lambda hands back unchanged (LinkButtonContinuation branch 2). */
public class StepResult {
}
