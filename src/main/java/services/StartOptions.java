package services;

/** Start options of a service, tagged by kind (1 in SharedHelper variant 1). */
public final class StartOptions {
    /**
     * kind is fixed at construction and tags which options these are.
     */
    public final int kind;

    public StartOptions(int kind) {
        this.kind = kind;
    }
}
